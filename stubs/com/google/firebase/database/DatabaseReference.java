/*
 * Each listener gets its own polling thread, which ends when the listener is removed, when
 * FirebaseDatabase moves to another file or when the thread is interrupted; deliver compares two
 * child maps and posts removals first, then additions and changes.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Firebase Realtime Database's DatabaseReference: a path in the JSON file of
 * FirebaseDatabase. A child listener first gets onChildAdded for every child, then a daemon thread
 * re-reads the file every 200 ms and reports each child added, changed or removed since the last
 * delivery, the way the real server pushes changes. All calls reach the listener on the main thread,
 * until removeEventListener takes it off.
 */
public class DatabaseReference {
    private static final long POLL_MS = 200;

    private final FirebaseDatabase database;
    private final String path;
    private final Set<ChildEventListener> listeners = ConcurrentHashMap.newKeySet();

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public ChildEventListener addChildEventListener(final ChildEventListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        listeners.add(listener);
        final String text = database.readText();
        Map<String, Object> children = null;
        String problem = "cannot read " + database.file;
        if (text != null) {
            try {
                children = FirebaseDatabase.childrenAt(text, path);
            } catch (JSONException e) {
                problem = "bad JSON in " + database.file + ": " + e.getMessage();
            }
        }
        if (children == null) {
            final DatabaseError error = new DatabaseError(problem);
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onCancelled(error);
                }
            });
            return listener;
        }
        deliver(main, listener, new LinkedHashMap<String, Object>(), children);
        poll(main, listener, text, children);
        return listener;
    }

    public void removeEventListener(ChildEventListener listener) {
        listeners.remove(listener);
    }

    private void poll(final Handler main, final ChildEventListener listener,
                      final String firstText, final Map<String, Object> firstChildren) {
        Thread poller = new Thread(new Runnable() {
            private String lastText = firstText;
            private Map<String, Object> seen = firstChildren;

            @Override
            public void run() {
                while (FirebaseDatabase.isCurrent(database) && listeners.contains(listener)) {
                    try {
                        Thread.sleep(POLL_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                    String text = database.readText();
                    if (text == null || text.equals(lastText)) {
                        continue;
                    }
                    try {
                        Map<String, Object> children = FirebaseDatabase.childrenAt(text, path);
                        deliver(main, listener, seen, children);
                        seen = children;
                        lastText = text;
                    } catch (JSONException e) {
                        // Half-written file: read it again on the next round.
                    }
                }
            }
        }, "firebase-stub " + path);
        poller.setDaemon(true);
        poller.start();
    }

    /** Posts to the main thread what turns the children "before" into the children "after". */
    private void deliver(Handler main, final ChildEventListener listener,
                         Map<String, Object> before, Map<String, Object> after) {
        for (Map.Entry<String, Object> old : before.entrySet()) {
            if (!after.containsKey(old.getKey())) {
                final DataSnapshot snapshot = new DataSnapshot(old.getKey(), old.getValue());
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listeners.contains(listener)) {
                            listener.onChildRemoved(snapshot);
                        }
                    }
                });
            }
        }
        String previous = null;
        // previousChildName is the key just before this one in the file's order, and onChildMoved
        // is never called here, unlike the SDK, which calls it when a child's sort position
        // changes.
        for (Map.Entry<String, Object> now : after.entrySet()) {
            final DataSnapshot snapshot = new DataSnapshot(now.getKey(), now.getValue());
            final String previousKey = previous;
            if (!before.containsKey(now.getKey())) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listeners.contains(listener)) {
                            listener.onChildAdded(snapshot, previousKey);
                        }
                    }
                });
            } else if (!Objects.equals(before.get(now.getKey()), now.getValue())) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listeners.contains(listener)) {
                            listener.onChildChanged(snapshot, previousKey);
                        }
                    }
                });
            }
            previous = now.getKey();
        }
    }
}
