/*
 * Turns an existing search bar view (text field, cancel button and search button) into a query
 * input that reports to a SearchSubmitListener. The constructor looks up the three views and
 * attaches every handler. Text changes update the query field and call onQueryChanged. The search
 * button and the keyboard's search, send or enter action share one validation step and then call
 * onSearchSubmitted. When the field is empty and a hint was given, the hint becomes the submitted
 * query. setQuery fills the field from outside and relabels the search button according to whether
 * the text looks like a URL.
 */
package com.eltetix.videobox.search.basic;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.eltetix.app.common.util.DeviceUtils;
import com.eltetix.videobox.R;
import com.eltetix.videobox.util.UrlUtils;
import com.eltetix.x.commonui.widget.ToastUtil;

public class SearchBarViewHolder implements LifecycleObserver {

    public EditText editText;
    private TextView searchButton;
    private View cancelButton;
    private View rootView;
    /**
     * May be null; every callback checks it first, so changes and submits that happen before it is
     * assigned are dropped.
     */
    public SearchBarViewHolder.SearchSubmitListener listener;
    /**
     * Last text read from the field; it is rewritten on every text change and every submit
     * attempt, and replaced by the hint when an empty field is submitted.
     */
    private String query;
    private String hint;

    public SearchBarViewHolder(View rootView, String hint) {
        this.hint = hint;
        this.rootView = rootView;

        editText = (EditText) rootView.findViewById(R.id.search_edit_text);
        cancelButton = rootView.findViewById(R.id.search_edit_cancel);
        searchButton = (TextView) rootView.findViewById(R.id.nav_search_button);

        // An empty hint leaves whatever hint the layout already has.
        if (!TextUtils.isEmpty(this.hint)) {
            editText.setHint(this.hint);
        }
        // With a non-empty hint, setSearchEnabled does nothing, so the button stays clickable on
        // an empty field and can submit the hint.
        setSearchEnabled(false);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text also fires afterTextChanged, which disables search and sends
                // an empty string to onQueryChanged.
                if (editText != null) {
                    editText.setText("");
                }
                cancelButton.setVisibility(View.GONE);
            }
        });
        cancelButton.setVisibility(View.GONE);
        // Click handling is attached only when the layout contains a search button.
        if (null != searchButton) {
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    query = editText.getText().toString();
                    // True only for non-empty text that is all whitespace while a hint exists. For
                    // example, "  " with hint "news" is rejected, but "" with hint "news" is
                    // accepted and replaced by the hint.
                    boolean hintTextIsInput = false;
                    if (!TextUtils.isEmpty(query)) {
                        hintTextIsInput = TextUtils.isEmpty(query.toString().trim()) && !TextUtils.isEmpty(hint);
                    }
                    // The invalid-input toast shows when UrlUtils.isBlank reports the text blank
                    // and there is no hint, or when the text is whitespace-only with a hint.
                    if (UrlUtils.isBlank(query) && TextUtils.isEmpty(hint)
                            || hintTextIsInput) {
                        ToastUtil.showText(editText.getContext(),
                                editText.getResources().getString(R.string.search_input_invalid_tip));
                    } else {
                        // The keyboard is hidden before the listener check, so it closes even when
                        // no listener is set.
                        hideKeyboardForSearch();
                        if (listener != null) {
                            boolean usingHint = false;
                            // Only a truly empty field falls back to the hint. setText writes the
                            // hint into the field, which fires afterTextChanged, so onQueryChanged
                            // receives the hint before onSearchSubmitted does.
                            if (TextUtils.isEmpty(query)) {
                                usingHint = true;
                                query = hint;
                                editText.setText(query);
                            }
                            listener.onSearchSubmitted(query, usingHint);
                        }
                    }
                }
            });
        }

        // Makes the soft keyboard show a search action key.
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Search and send actions, or an enter key event, submit with the same rules as
                // the search button.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH)
                        || (actionId == EditorInfo.IME_ACTION_SEND)
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    query = editText.getText().toString();
                    boolean hintTextIsInput = false;
                    if (!TextUtils.isEmpty(query)) {
                        hintTextIsInput = TextUtils.isEmpty(query.toString().trim()) && !TextUtils.isEmpty(hint);
                    }
                    if (UrlUtils.isBlank(query) && TextUtils.isEmpty(hint)
                            || hintTextIsInput) {
                        ToastUtil.showText(editText.getContext(),
                                editText.getResources().getString(R.string.search_input_invalid_tip));
                    } else {
                        hideKeyboardForSearch();
                        if (listener != null) {
                            boolean usingHint = false;
                            if (TextUtils.isEmpty(query)) {
                                usingHint = true;
                                query = hint;
                                editText.setText(query);
                            }
                            listener.onSearchSubmitted(query, usingHint);
                        }
                    }
                    // Returning true consumes the action so the editor skips its default handling;
                    // other actions return false and pass through.
                    return true;
                } else {
                    return false;
                }
            }
        });

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On any focus change, re-syncs cancel visibility and button state with the
                // current text; losing focus also hides the keyboard.
                if (editText.getText() != null && editText.getText().length() > 0) {
                    cancelButton.setVisibility(View.VISIBLE);
                    setSearchEnabled(true);

                } else {
                    cancelButton.setVisibility(View.GONE);
                    setSearchEnabled(false);
                }
                if (!hasFocus) {
                    hideKeyboard(v.getContext());
                }
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Cancel visibility and button state follow whether the text is non-empty.
                if (s.length() > 0) {
                    cancelButton.setVisibility(View.VISIBLE);
                    setSearchEnabled(true);
                } else {
                    cancelButton.setVisibility(View.GONE);
                    setSearchEnabled(false);
                }
                // This also runs for text set in code, such as setQuery or the hint fallback, so
                // the listener sees those changes too.
                query = s.toString();
                if (listener != null) {
                    listener.onQueryChanged(query);
                }
            }
        });
    }

    /**
     * setText fires afterTextChanged, so the listener gets onQueryChanged. The cursor moves to the
     * end only while the field has focus. URL-like text labels the button "go", anything else
     * "search".
     */
    public final void setQuery(String query) {
        editText.setText(query);
        if (editText.hasFocus()) {
            editText.setSelection(query.length());
        }
        if (UrlUtils.isUrlLike(query)) {
            setSearchButtonText(R.string.search_btn_go);
        } else {
            setSearchButtonText(R.string.search_btn_search);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
    }

    /**
     * Toggles the button only when there is no hint; with a hint, the button keeps its current
     * enabled state.
     */
    private void setSearchEnabled(boolean enabled) {
        if (TextUtils.isEmpty(hint)) {
            searchButton.setEnabled(enabled);
        }
    }

    public final void setSearchButtonVisible(boolean visible) {
        searchButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Does nothing if the field or the context is null.
     */
    public final void hideKeyboard(Context context) {
        if (null != editText && null != context) {
            DeviceUtils.hideSoftInput(context, editText.getWindowToken());
        }
    }

    public final void setSearchButtonText(int stringId) {
        searchButton.setText(stringId);
    }

    private void hideKeyboardForSearch() {
        DeviceUtils.hideSoftInput(editText.getContext(), editText.getWindowToken());
    }

    /**
     * Gets both live text changes and validated submissions. usingQueryFromHint is true only when
     * an empty field was replaced by the hint.
     */
    public interface SearchSubmitListener {
        /**
         * 搜索框内容发生变化
         * @param query query入参
         */
        void onQueryChanged(String query);

        /**
         * 搜索框展示内容已经提交进行搜索
         *
         * @param query query入参
         * @param usingQueryFromHint true如果没有提供query的话，SearchBar会取hintText作为默认query
         */
        void onSearchSubmitted(String query, boolean usingQueryFromHint);
    }
}
