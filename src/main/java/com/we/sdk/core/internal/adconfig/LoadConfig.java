/*
 * Holds how a unit's line items are loaded: one at a time, in parallel batches or shuffled, how
 * many at once, and whether to prefer time or eCPM. A null object, from a mediation block that is
 * absent or is an unparseable string, gives the defaults of serial loading, count 1 and time
 * priority.
 */
package com.we.sdk.core.internal.adconfig;

import org.json.JSONObject;

public class LoadConfig {

    private LoadConfig() {}

    private int parallelCount = 1;
    private LoadMode loadMode = LoadMode.SERIAL;
    private Priority priority = Priority.TIME;

    public static LoadConfig parse(JSONObject json) {
        LoadConfig config = new LoadConfig();
        if (json != null) {
            // An absent "priority" or "load_mode" is read as 0, which both fromValue methods map
            // to their defaults, TIME and SERIAL.
            config.parallelCount = json.optInt("parallel_count", 1);
            config.priority = Priority.fromValue(json.optInt("priority"));
            config.loadMode = LoadMode.fromValue(json.optInt("load_mode"));
        }

        return config;
    }

    public int getParallelCount(){
        return parallelCount;
    }

    public Priority getPriority(){
        return priority;
    }

    public LoadMode getLoadMode(){
        return loadMode;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || obj.getClass() != LoadConfig.class) {
            return false;
        }

        LoadConfig other = (LoadConfig)obj;

        // Priority is compared by its numeric value, which for these two constants gives the same
        // result as comparing the constants themselves.
        return   (this.parallelCount == other.parallelCount)
                && (this.priority.getValue() == other.priority.getValue())
                && (this.loadMode == other.loadMode);
    }

    @Override
    public String toString(){
        return "loadMode is " + loadMode.name() + ", parallelCount is " + parallelCount
         + ", priority is " + priority.name();
    }

    public enum LoadMode {
        SERIAL,
        PARALLEL,
        SHUFFLE;

        /**
         * Values 1 to 3 map in order; any other value falls back to SERIAL.
         */
        public static LoadMode fromValue(int value) {
            switch (value) {
                case 1:
                    return SERIAL;
                case 2:
                    return PARALLEL;
                case 3:
                    return SHUFFLE;
            }
            return SERIAL;
        }
    }

    public enum Priority {
        TIME(1),
        ECPM(2);

        private int value;

        Priority(int val) {
            value = val;
        }

        public static Priority fromValue(int value) {
            switch (value) {
                case 1:
                    return TIME;
                case 2:
                    return ECPM;
            }
            return TIME;
        }

        public int getValue() {
            return value;
        }
    }


}
