/*
 * Stand-in for the billing service's launch trial. It counts this installation's launches in a
 * record store of its own; within MasUrl.MAS_EXPIRATION_LAUNCHES the game may start. Past the
 * trial the billing service would be asked to charge, and this stand-in, which reaches no
 * network, always answers unpaid.
 */
package com.brabetix.billing.midp;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class TrialOnLaunches {

    private static final String launchStore = "TrialLaunches";

    /**
     * Returns true while this launch is within the trial, false past it or when the count cannot
     * be kept.
     */
    public static boolean checkOnLaunchesBilling(MIDlet midlet) {
        int launches = 1;
        try {
            RecordStore store = RecordStore.openRecordStore(launchStore, true);
            if (store.getNumRecords() > 0) {
                launches = Integer.parseInt(new String(store.getRecord(1))) + 1;
            } else {
                store.addRecord(null, 0, 0);
            }
            byte[] count = String.valueOf(launches).getBytes();
            store.setRecord(1, count, 0, count.length);
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return launches <= MasUrl.MAS_EXPIRATION_LAUNCHES;
    }
}
