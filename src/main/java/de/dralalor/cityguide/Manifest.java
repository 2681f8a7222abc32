/*
 * Declares the app's MAPS_RECEIVE permission name as a string constant.
 */
package de.dralalor.cityguide;

/**
 * manifest class file 
 *
 */
public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="de.dralalor.cityguide.permission.MAPS_RECEIVE";
    }
}
