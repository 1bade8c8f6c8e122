package com.selbero.azimov.model;

import android.content.Context;

import com.selbero.azimov.util.Log;

import java.io.File;

/**
 * Map regions of the venue maps. Their tiles are kept per event in <app folder>/map_tiles/<pid>/.
 */
public class MapRegion {
    private static final String TAG = "MapRegion";

    private MapRegion() {
    }

    /** The tile folder of the current event. */
    public static File getTilesFolder(Context context) {
        return new File(Model.getAppFolder(context), "map_tiles" + File.separator + Model.getPid());
    }

    /** Makes sure the current event's tile folder exists (run off the main thread after a database opens). */
    public static void prepareMapTiles(Context context) {
        if (context == null) {
            return;
        }
        File folder = getTilesFolder(context);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            Log.w(TAG, "Could not create " + folder);
        }
    }
}
