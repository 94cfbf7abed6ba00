package com.landaria.helpers;

import java.util.HashMap;
import java.util.Map;

/**
 * A gate before the launcher goes on: each added initialization must be reported ready. The gate
 * opens once per set of added initializations, so a result reported twice goes on only once.
 */
public class HContinueFlow {
    public enum ContinueInitialization {
        CONFIG_CONTINUE
    }

    private final Map<ContinueInitialization, Boolean> mInitializations = new HashMap<>();

    public void addInitialization(ContinueInitialization initialization) {
        // Adding an initialization again resets it to not ready.
        mInitializations.put(initialization, false);
    }

    /**
     * An initialization that was not added, or was already let through, is ignored.
     */
    public void setReadyInitialization(ContinueInitialization initialization, Object result) {
        if (mInitializations.containsKey(initialization)) {
            mInitializations.put(initialization, true);
        }
    }

    /**
     * True once, when every added initialization is ready; the gate then closes until new ones
     * are added.
     */
    public boolean isAllInitializationsReady() {
        // With nothing added the gate stays shut, so an empty flow never goes on.
        if (mInitializations.isEmpty() || mInitializations.containsValue(false)) {
            return false;
        }
        // Clearing makes the true answer happen once; a later ready report finds no key and is
        // dropped.
        mInitializations.clear();
        return true;
    }
}
