// Stand-in for the Batch SDK (push and user-data service; not served here): edits the user's data; the changes apply in order on save().
package com.batch.android;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.function.Consumer;

public class BatchUserDataEditor {
    private final List<Consumer<Batch.UserData>> changes = new ArrayList<>();

    public BatchUserDataEditor setIdentifier(String identifier) {
        changes.add(user -> user.identifier = identifier);
        return this;
    }

    public BatchUserDataEditor setLanguage(String language) {
        changes.add(user -> user.language = language);
        return this;
    }

    public BatchUserDataEditor setRegion(String region) {
        changes.add(user -> user.region = region);
        return this;
    }

    public BatchUserDataEditor setAttribute(String key, boolean value) {
        changes.add(user -> user.attributes.put(key, value));
        return this;
    }

    public BatchUserDataEditor setAttribute(String key, String value) {
        changes.add(user -> user.attributes.put(key, value));
        return this;
    }

    public BatchUserDataEditor setAttribute(String key, double value) {
        changes.add(user -> user.attributes.put(key, value));
        return this;
    }

    public BatchUserDataEditor removeAttribute(String key) {
        changes.add(user -> user.attributes.remove(key));
        return this;
    }

    public BatchUserDataEditor clearAttributes() {
        changes.add(user -> user.attributes.clear());
        return this;
    }

    public BatchUserDataEditor addTag(String collection, String tag) {
        changes.add(user -> user.tags.computeIfAbsent(collection, c -> new HashSet<>()).add(tag));
        return this;
    }

    public BatchUserDataEditor removeTag(String collection, String tag) {
        changes.add(user -> {
            if (user.tags.containsKey(collection)) user.tags.get(collection).remove(tag);
        });
        return this;
    }

    public BatchUserDataEditor clearTagCollection(String collection) {
        changes.add(user -> user.tags.remove(collection));
        return this;
    }

    public BatchUserDataEditor clearTags() {
        changes.add(user -> user.tags.clear());
        return this;
    }

    /**
     * Here save() only applies the queued changes, in order, to Batch.User.data while holding its
     * lock, then empties the queue; the Batch SDK also stores the changes and sends them to its
     * servers.
     */
    public void save() {
        synchronized (Batch.User.data) {
            for (Consumer<Batch.UserData> change : changes) {
                change.accept(Batch.User.data);
            }
        }
        changes.clear();
    }
}
