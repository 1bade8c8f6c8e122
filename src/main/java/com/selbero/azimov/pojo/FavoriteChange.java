package com.selbero.azimov.pojo;

import com.selbero.azimov.model.DataObject;

import java.util.Collections;
import java.util.List;

/**
 * Bus event: favorites changed, by a click or by a sync. It lists the changed objects; a null
 * list means that any favorite may have changed (a whole sync).
 */
public class FavoriteChange {

    /**
     * The changed objects, or null when any favorite may have changed.
     */
    public final List<FavoriteInfo> favoriteInfos;
    /**
     * Who made the change (a sync api, a click listener).
     */
    public final Object source;

    public FavoriteChange(List<FavoriteInfo> favoriteInfos, Object source) {
        this.favoriteInfos = favoriteInfos;
        this.source = source;
    }

    /**
     * One object changed to the given active value.
     */
    @Deprecated
    public FavoriteChange(Object source, int active, DataObject object) {
        this(Collections.singletonList(new FavoriteInfo(object, null, active)), source);
    }

    /**
     * @return true when the change may concern the given object
     */
    public boolean concerns(DataObject object) {
        if (favoriteInfos == null) {
            return true;
        }
        if (object == null) {
            return false;
        }
        for (FavoriteInfo info : favoriteInfos) {
            DataObject changed = info.object;
            if (changed != null && changed.serial() == object.serial()
                    && changed.getType() != null && changed.getType().equals(object.getType())) {
                return true;
            }
        }
        return false;
    }

    /**
     * One changed favorite: the object, the time of the change when known, and its new active
     * value (0 removed, 1 or more a favorite).
     */
    public static class FavoriteInfo {

        public final DataObject object;
        public final String timestamp;
        public final int active;

        public FavoriteInfo(DataObject object, String timestamp, int active) {
            this.object = object;
            this.timestamp = timestamp;
            this.active = active;
        }
    }

    /**
     * @return true when the change may concern objects of the class
     */
    public boolean hasClass(Class<?> type) {
        if (favoriteInfos == null) {
            return true;
        }
        for (FavoriteInfo info : favoriteInfos) {
            if (type.isInstance(info.object)) {
                return true;
            }
        }
        return false;
    }
}
