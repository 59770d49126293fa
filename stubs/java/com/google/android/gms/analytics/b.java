package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the Play services Analytics hit builders: a = event, c = screen view. */
public final class b {
    private b() {
    }

    public static class a {
        private final Map<String, String> hit = new HashMap<String, String>();

        public a() {
            hit.put("&t", "event");
        }

        /** Sets the category. */
        public a a(String category) {
            hit.put("&ec", category);
            return this;
        }

        /** Sets the action. */
        public a b(String action) {
            hit.put("&ea", action);
            return this;
        }

        /** Builds the hit. */
        public Map<String, String> a() {
            return new HashMap<String, String>(hit);
        }
    }

    public static class c {
        /** Builds the hit. */
        public Map<String, String> a() {
            Map<String, String> hit = new HashMap<String, String>();
            hit.put("&t", "screenview");
            return hit;
        }
    }
}
