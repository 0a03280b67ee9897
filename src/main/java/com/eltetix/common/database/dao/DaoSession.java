/*
 * Holds one DAO per entity type for a single session over a shared database. The constructor takes
 * the per-DAO configs built by DaoMaster, copies each one, and sets up the copy's identity scope
 * of the requested type. It then builds each DAO on its copy and registers the DAO under its
 * entity class, so the base class's generic entity methods can find it. clear empties the identity
 * scopes of these copies, and the getters return the DAOs made in the constructor, so every call
 * on one session sees the same DAO instances.
 */
package com.eltetix.common.database.dao;

import com.eltetix.common.database.model.AudioRecord;
import com.eltetix.common.database.model.DownloadClickedRecord;
import com.eltetix.common.database.model.DownloadInfo;
import com.eltetix.common.database.model.Favorite;
import com.eltetix.common.database.model.HistoryWebsiteInfo;
import com.eltetix.common.database.model.MediaInfoRecord;
import com.eltetix.common.database.model.MusicListRecord;
import com.eltetix.common.database.model.PlayHistoryRecord;
import com.eltetix.common.database.model.SearchHistory;
import com.eltetix.common.database.model.VideoRecord;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.AbstractDaoSession;

public class DaoSession extends AbstractDaoSession {

    /**
     * Session-owned copies of the master's configs; each carries the identity scope that the
     * matching DAO below uses.
     */
    private final DaoConfig audioRecordDaoConfig;
    private final DaoConfig downloadClickedRecordDaoConfig;
    private final DaoConfig downloadInfoDaoConfig;
    private final DaoConfig favoriteDaoConfig;
    private final DaoConfig historyWebsiteInfoDaoConfig;
    private final DaoConfig mediaInfoRecordDaoConfig;
    private final DaoConfig musicListRecordDaoConfig;
    private final DaoConfig playHistoryRecordDaoConfig;
    private final DaoConfig searchHistoryDaoConfig;
    private final DaoConfig videoRecordDaoConfig;

    /**
     * Created once in the constructor and never replaced, so each getter returns the same DAO for
     * the session's lifetime.
     */
    private final AudioRecordDao audioRecordDao;
    private final DownloadClickedRecordDao downloadClickedRecordDao;
    private final DownloadInfoDao downloadInfoDao;
    private final FavoriteDao favoriteDao;
    private final HistoryWebsiteInfoDao historyWebsiteInfoDao;
    private final MediaInfoRecordDao mediaInfoRecordDao;
    private final MusicListRecordDao musicListRecordDao;
    private final PlayHistoryRecordDao playHistoryRecordDao;
    private final SearchHistoryDao searchHistoryDao;
    private final VideoRecordDao videoRecordDao;

    /**
     * type applies to all ten configs alike; the map must contain every DAO class listed here, as
     * DaoMaster's constructor registers them.
     */
    public DaoSession(org.greenrobot.greendao.database.Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // For a class not registered in DaoMaster, get returns null and the chained clone() throws
        // NullPointerException. The session keeps and configures the value clone() returns.
        audioRecordDaoConfig = daoConfigMap.get(AudioRecordDao.class).clone();
        // Scope setup happens on the copy before the DAO is constructed below, so the DAO is built
        // with an identity scope of this session's type.
        audioRecordDaoConfig.initIdentityScope(type);

        downloadClickedRecordDaoConfig = daoConfigMap.get(DownloadClickedRecordDao.class).clone();
        downloadClickedRecordDaoConfig.initIdentityScope(type);

        downloadInfoDaoConfig = daoConfigMap.get(DownloadInfoDao.class).clone();
        downloadInfoDaoConfig.initIdentityScope(type);

        favoriteDaoConfig = daoConfigMap.get(FavoriteDao.class).clone();
        favoriteDaoConfig.initIdentityScope(type);

        historyWebsiteInfoDaoConfig = daoConfigMap.get(HistoryWebsiteInfoDao.class).clone();
        historyWebsiteInfoDaoConfig.initIdentityScope(type);

        mediaInfoRecordDaoConfig = daoConfigMap.get(MediaInfoRecordDao.class).clone();
        mediaInfoRecordDaoConfig.initIdentityScope(type);

        musicListRecordDaoConfig = daoConfigMap.get(MusicListRecordDao.class).clone();
        musicListRecordDaoConfig.initIdentityScope(type);

        playHistoryRecordDaoConfig = daoConfigMap.get(PlayHistoryRecordDao.class).clone();
        playHistoryRecordDaoConfig.initIdentityScope(type);

        searchHistoryDaoConfig = daoConfigMap.get(SearchHistoryDao.class).clone();
        searchHistoryDaoConfig.initIdentityScope(type);

        videoRecordDaoConfig = daoConfigMap.get(VideoRecordDao.class).clone();
        videoRecordDaoConfig.initIdentityScope(type);

        // Each DAO is built on its own prepared config copy and given this session as its owner;
        // the configs must be ready first, as the block above ensures.
        audioRecordDao = new AudioRecordDao(audioRecordDaoConfig, this);
        downloadClickedRecordDao = new DownloadClickedRecordDao(downloadClickedRecordDaoConfig, this);
        downloadInfoDao = new DownloadInfoDao(downloadInfoDaoConfig, this);
        favoriteDao = new FavoriteDao(favoriteDaoConfig, this);
        historyWebsiteInfoDao = new HistoryWebsiteInfoDao(historyWebsiteInfoDaoConfig, this);
        mediaInfoRecordDao = new MediaInfoRecordDao(mediaInfoRecordDaoConfig, this);
        musicListRecordDao = new MusicListRecordDao(musicListRecordDaoConfig, this);
        playHistoryRecordDao = new PlayHistoryRecordDao(playHistoryRecordDaoConfig, this);
        searchHistoryDao = new SearchHistoryDao(searchHistoryDaoConfig, this);
        videoRecordDao = new VideoRecordDao(videoRecordDaoConfig, this);

        // Registering by entity class lets the base session's generic methods, such as insert
        // given an entity or load given a class and key, pick the right DAO; an entity class left
        // out here has no DAO for those methods.
        registerDao(AudioRecord.class, audioRecordDao);
        registerDao(DownloadClickedRecord.class, downloadClickedRecordDao);
        registerDao(DownloadInfo.class, downloadInfoDao);
        registerDao(Favorite.class, favoriteDao);
        registerDao(HistoryWebsiteInfo.class, historyWebsiteInfoDao);
        registerDao(MediaInfoRecord.class, mediaInfoRecordDao);
        registerDao(MusicListRecord.class, musicListRecordDao);
        registerDao(PlayHistoryRecord.class, playHistoryRecordDao);
        registerDao(SearchHistory.class, searchHistoryDao);
        registerDao(VideoRecord.class, videoRecordDao);
    }
    
    /**
     * Calls clearIdentityScope() on every config this session holds. A config added to the constructor must be
     * added here too, or clear leaves it untouched.
     */
    public void clear() {
        // Each call drops the entities cached in one config's scope, so later loads through that
        // DAO go back to the database instead of returning cached objects.
        audioRecordDaoConfig.clearIdentityScope();
        downloadClickedRecordDaoConfig.clearIdentityScope();
        downloadInfoDaoConfig.clearIdentityScope();
        favoriteDaoConfig.clearIdentityScope();
        historyWebsiteInfoDaoConfig.clearIdentityScope();
        mediaInfoRecordDaoConfig.clearIdentityScope();
        musicListRecordDaoConfig.clearIdentityScope();
        playHistoryRecordDaoConfig.clearIdentityScope();
        searchHistoryDaoConfig.clearIdentityScope();
        videoRecordDaoConfig.clearIdentityScope();
    }

    /**
     * Plain accessors with no lazy creation; the returned DAO uses this session's identity scope.
     */
    public AudioRecordDao getAudioRecordDao() {
        return audioRecordDao;
    }

    public DownloadClickedRecordDao getDownloadClickedRecordDao() {
        return downloadClickedRecordDao;
    }

    public DownloadInfoDao getDownloadInfoDao() {
        return downloadInfoDao;
    }

    public FavoriteDao getFavoriteDao() {
        return favoriteDao;
    }

    public HistoryWebsiteInfoDao getHistoryWebsiteInfoDao() {
        return historyWebsiteInfoDao;
    }

    public MediaInfoRecordDao getMediaInfoRecordDao() {
        return mediaInfoRecordDao;
    }

    public MusicListRecordDao getMusicListRecordDao() {
        return musicListRecordDao;
    }

    public PlayHistoryRecordDao getPlayHistoryRecordDao() {
        return playHistoryRecordDao;
    }

    public SearchHistoryDao getSearchHistoryDao() {
        return searchHistoryDao;
    }

    public VideoRecordDao getVideoRecordDao() {
        return videoRecordDao;
    }

}
