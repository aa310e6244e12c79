/*
 * Holds an immutable snapshot of the location bridge: overall status, last position with its fix
 * status, last error, current site and a synchronizing flag. Each with* method copies every field
 * into a new instance, changes one or two of them and returns the copy. A snapshot already handed
 * out is therefore never altered, and callers can chain calls such as
 * withStatus(...).withSync(...). PolestarPosition and PolestarError are plain holders built from
 * SDK values.
 */
package com.daldalor.polestar.location;

import android.location.Location;

import com.polestar.naosdk.api.external.TNAOFIXSTATUS;

public class PoleStarLocationState {

    /**
     * Within this class, only withError sets ERROR; callers choose the other values through
     * withStatus.
     */
    public enum PolestarStatus {
        STARTED, STARTING, STOPPED, ERROR
    }

    public enum PolestarErrorCode {
        NAO_INTERNAL_ERROR,
        COMPASS_ERROR,
        WIFI_ERROR,
        BLE_ERROR,
        LOCATION_ERROR,
        SYNC_ERROR
    }

    public static class PolestarPosition {
        private final double longitude;
        private final double latitude;
        private final double altitude;
        private final double accuracy;
        /**
         * The fix time in epoch milliseconds, taken from Location.getTime() or from the current
         * clock.
         */
        private final long date;
        private String status;

        public PolestarPosition(String status, double longitude, double latitude, double altitude, double accuracy, long date) {
            this.longitude = longitude;
            this.latitude = latitude;
            this.altitude = altitude;
            this.accuracy = accuracy;
            this.date = date;
            this.status = status;
        }

        public double getLongitude() {
            return this.longitude;
        }

        public double getLatitude() {
            return this.latitude;
        }

        public double getAltitude() {
            return this.altitude;
        }

        public double getAccuracy() {
            return this.accuracy;
        }

        public long getDate() {
            return this.date;
        }

        public String getStatus() {
            return this.status;
        }
    }

    static public class PolestarError {
        private final PolestarErrorCode code;
        private final String content;

        public PolestarError(PolestarErrorCode code, String content) {
            this.code = code;
            this.content = content;
        }

        public PolestarErrorCode getCode() {
            return this.code;
        }

        public String getContent() {
            return this.content;
        }
    }

    private PolestarStatus status;
    private PolestarPosition position;
    private PolestarError error;
    private boolean synchronizing;
    private String site;

    /**
     * The copy is shallow, so position and error objects are shared between snapshots. Neither
     * object has setters, so this sharing does not let one snapshot change another.
     */
    private PoleStarLocationState copy() {
        PoleStarLocationState state = new PoleStarLocationState();
        state.status = status;
        state.position = position;
        state.error = error;
        state.synchronizing = synchronizing;
        state.site = site;
        return state;
    }

    public PoleStarLocationState withStatus(PolestarStatus status) {
        final PoleStarLocationState state = copy();
        state.status = status;
        return state;
    }

    public PoleStarLocationState withSync(boolean value) {
        final PoleStarLocationState state = copy();
        state.synchronizing = value;
        return state;
    }

    public PoleStarLocationState withError(PolestarErrorCode code, String message) {
        final PoleStarLocationState state = copy();
        // Setting an error always forces status ERROR, while position, site and the sync flag
        // carry over.
        state.status = PolestarStatus.ERROR;
        state.error = new PolestarError(code, message);
        return state;
    }

    public PoleStarLocationState withLocation(Location location) {
        final PoleStarLocationState state = copy();
        // A fresh fix clears the error but leaves the status unchanged; the caller sets the status
        // separately.
        state.error = null;
        // Each new fix is labelled NAO_FIX_AVAILABLE, whatever fix status was reported last.
        // Coordinates, accuracy and time come straight from the Location.
        state.position = new PolestarPosition(TNAOFIXSTATUS.NAO_FIX_AVAILABLE.name(), location.getLongitude(), location.getLatitude(), location.getAltitude(), location.getAccuracy(), location.getTime());
        return state;
    }

    public PoleStarLocationState withLocationStatus(TNAOFIXSTATUS status) {
        final PoleStarLocationState state = copy();

        PolestarPosition position;
        // A position counts as known only when its longitude is nonzero. Example: with a previous
        // lon of 2.35, a reported NAO_FIX_UNAVAILABLE keeps lon, lat, alt, accuracy and date and
        // swaps only the status string. With no position, or lon 0, a zeroed position stamped with
        // the current time is built instead.
        if (state.getPosition() != null && state.getPosition().getLongitude() != 0) {
            PolestarPosition previous = state.getPosition();
            position = new PolestarPosition(status.name(), previous.getLongitude(), previous.getLatitude(), previous.getAltitude(), previous.getAccuracy(), previous.getDate());
        } else {
            // No known position yet: a fix cannot be reported as available
            position = new PolestarPosition(status == TNAOFIXSTATUS.NAO_FIX_AVAILABLE ? TNAOFIXSTATUS.NAO_FIX_UNAVAILABLE.name() : status.name(), 0, 0, 0, 0, System.currentTimeMillis());
        }

        // As in withLocation, a status change clears any error but keeps the overall status.
        state.error = null;
        state.position = position;
        return state;
    }

    public PoleStarLocationState withSite(String site) {
        final PoleStarLocationState state = copy();
        // A null site means no current site, and dispatch then leaves out the site key.
        state.site = site;
        return state;
    }

    public PolestarStatus getStatus() {
        return this.status;
    }

    public PolestarPosition getPosition() {
        return this.position;
    }

    public PolestarError getError() {
        return this.error;
    }

    public String getSite() {
        return this.site;
    }

    public boolean isSynchronizing() {
        return this.synchronizing;
    }
}
