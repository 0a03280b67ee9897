/*
 * Holds one process-wide registry, created eagerly in a static initializer, whose ReceiverGroup
 * collects broadcast observers and receiver entries alongside a receiver and filter of its own.
 * Observers are wrapped in ObserverEntry so that duplicate registration is detected through the
 * observer's own equals, while ReceiverEntry compares by receiver alone. The group's receiver and
 * filter fields are public and are not assigned in this class. The dispatching receiver in
 * ReceiverGroup$1 reads entries, filter and observers from the group it is given.
 */
package com.eltetix.app.common.util;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

public final class BroadcastRegistry {
    private static BroadcastRegistry instance;
    public final ReceiverGroup receivers = new ReceiverGroup();

    static {
        instance = new BroadcastRegistry();
    }

    private BroadcastRegistry() {
    }

    public static BroadcastRegistry getInstance() {
        return instance;
    }


    public static final class ReceiverGroup {

        /**
         * Guarded by its own monitor; the dispatcher copies it under the same lock before calling
         * any observer, so registering during a dispatch does not disturb the loop.
         */
        public final List<ObserverEntry> observers = new ArrayList();
        /**
         * Read by the dispatcher without locking; each entry gets only intents whose action its
         * own filter lists.
         */
        List<ReceiverEntry> entries = new ArrayList();
        public BroadcastReceiver receiver;
        public IntentFilter filter;

        ReceiverGroup() {
        }

        /**
         * A null observer is ignored, and an observer already present by equals is not added
         * again, so registering one instance repeatedly leaves a single entry. It locks the group
         * and then the list, while the dispatcher takes only the list lock.
         */
        public final synchronized void registerObserver(BroadcastObserver obs) {
            if (obs != null) {
                synchronized (observers) {
                    ObserverEntry entry = new ObserverEntry(obs);
                    if (observers.contains(entry)) {
                        return;
                    }

                    this.observers.add(entry);

                }
            }
        }


        public static final class ObserverEntry {
            public BroadcastObserver observer;


            ObserverEntry(BroadcastObserver observer) {
                this.observer = observer;
            }

            public final boolean equals(Object obj) {
                if (this == obj) {
                    return true;
                }
                if (obj == null || getClass() != obj.getClass()) {
                    return false;
                }
                ObserverEntry other = (ObserverEntry) obj;
                // Two entries with null observers are equal, which matches hashCode returning 0
                // for them.
                if (this.observer != null) {
                    return this.observer.equals(other.observer);
                }

                return other.observer == null;
            }

            public final int hashCode() {
                return this.observer != null ? this.observer.hashCode() : 0;
            }
        }


        static final class ReceiverEntry {

            BroadcastReceiver receiver;

            IntentFilter filter;


            ReceiverEntry() {
            }

            /**
             * Equality and hash depend only on the receiver; the filter is ignored.
             */
            public final boolean equals(Object obj) {
                if (this == obj) {
                    return true;
                }
                if (obj == null || getClass() != obj.getClass()) {
                    return false;
                }
                ReceiverEntry that = (ReceiverEntry) obj;
                return this.receiver.equals(that.receiver);
            }

            public final int hashCode() {
                return this.receiver.hashCode();
            }
        }
    }
}
