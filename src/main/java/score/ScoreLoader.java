/*
 * Keeps a five-entry high-score table in record 1 of its own record store. readScores decodes that
 * record as five big-endian ints. writeScores sorts its argument in place, highest first, then
 * encodes it and either overwrites record 1 or adds it. Each call opens and closes the store
 * itself, so the two methods share only the store name and can be called in any order.
 */
package score;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The five best scores, highest first, kept in record 1 of a store of their own.
 */
public class ScoreLoader {

    /**
     * Both methods open this store with create set to true, so the first read makes an empty store
     * and returns zeros.
     */
    private String recordName = "HighScores";

    /**
     * Five zeros until scores have been written; read errors are printed and give what was read.
     */
    public int[] readScores() {
        int[] scores = new int[5];
        try {
            RecordStore store = RecordStore.openRecordStore(recordName, true);
            // An empty store leaves all five zeros. A record shorter than 20 bytes throws
            // EOFException partway through the loop; entries read before it are kept, and the rest
            // stay zero.
            if (store.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                for (int i = 0; i < scores.length; i++) {
                    scores[i] = in.readInt();
                }
                in.close();
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return scores;
    }

    /**
     * Sorts the scores highest first, then stores them. Errors are printed and swallowed.
     */
    public void writeScores(int[] scores) {
        // Descending insertion sort on the caller's own array, so the caller sees it reordered;
        // for example {100, 500, 300} becomes {500, 300, 100}.
        for (int i = 1; i < scores.length; i++) {
            int score = scores[i];
            int j = i;
            for (; j > 0 && scores[j - 1] < score; j--) {
                scores[j] = scores[j - 1];
            }
            scores[j] = score;
        }
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(baos);
            for (int i = 0; i < scores.length; i++) {
                out.writeInt(scores[i]);
            }
            byte[] data = baos.toByteArray();
            RecordStore store = RecordStore.openRecordStore(recordName, true);
            // Only one record is ever added, and record ids start at 1, so an existing store holds
            // the scores at id 1.
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
