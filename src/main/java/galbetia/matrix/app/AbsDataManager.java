/*
 * Keeps its own list of the topics subscribed through the socket manager, so that every topic of
 * one type can be unsubscribed at once. Each method changes the list under the list's own lock,
 * then calls the socket manager outside that lock.
 */
package galbetia.matrix.app;

import galbetia.matrix.MatrixCallback;
import galbetia.matrix.MatrixError;
import galbetia.matrix.subscription.Topic;

import java.util.ArrayList;
import java.util.List;

/**
 * Subscribes topics through the gateway socket and remembers them, so that all topics of one type
 * can be dropped at once.
 */
abstract class AbsDataManager {
    /**
     * Guarded by its own monitor. add doesn't check for duplicates, and remove drops only the
     * first entry equal to the topic.
     */
    private final List<Topic> topics = new ArrayList<>();

    void subscribe(Topic topic, MatrixCallback<Void> callback) {
        synchronized (topics) {
            // The topic is listed before the socket call, whatever that call's outcome turns out
            // to be.
            topics.add(topic);
        }
        Matrix.socketManager().subscribe(topic, callback);
    }

    void unsubscribe(Topic topic, MatrixCallback<Void> callback) {
        synchronized (topics) {
            topics.remove(topic);
        }
        Matrix.socketManager().unsubscribe(topic, callback);
    }

    void unsubscribeAllType(String type) {
        // Matches are collected into a separate list, because removing entries inside the for-each
        // loop would throw ConcurrentModificationException.
        List<Topic> removed = new ArrayList<>();
        synchronized (topics) {
            for (Topic topic : topics) {
                if (topic.type.equals(type)) {
                    removed.add(topic);
                }
            }
            topics.removeAll(removed);
        }
        // Runs after the lock is released, and each result is ignored by the empty callback.
        for (Topic topic : removed) {
            Matrix.socketManager().unsubscribe(topic, new MatrixCallback<Void>() {
                @Override
                public void success(Void result) {
                }

                @Override
                public void error(MatrixError error) {
                }
            });
        }
    }
}
