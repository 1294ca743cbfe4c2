/*
 * Keeps a table of five int scores in a single record of a MIDP record store, stored as big-endian
 * ints. The constructor calls ensureRecordStore, which creates the store with a zeroed record on
 * first run. After that, saveScores and loadScores open the store without creating it and always
 * address record ID 1. saveScores moves its array's last entry into descending order before
 * writing the array back. loadScores returns five values and leaves unread entries zero when
 * reading fails.
 */
package app.score;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public class ScoreStore
{
    /**
     * Number of ints in the first record and the length of the array loadScores returns; the
     * zeroed record is 4 × 5 = 20 bytes.
     */
    private final int recordCount = 5;
    private String storeName = "wudangsword";

    public ScoreStore()
    {
        ensureRecordStore();
    }

    public final void saveScores(int[] scores)
    {
        // single bubble pass: moves the last entry up to its place in the descending list
        for (int j = scores.length - 2; j >= 0; j--)
        {
            // The descending order only holds when the earlier entries were already sorted.
            // Example: {50,40,30,20,45} becomes {50,45,40,30,20}. The swaps change the caller's
            // own array, so the caller sees the reordered scores.
            if (scores[j + 1] > scores[j])
            {
                int tmp = scores[j + 1];
                scores[j + 1] = scores[j];
                scores[j] = tmp;
            }
        }

        try
        {
            // Opens without create and relies on the constructor having made the store. setRecord
            // replaces record 1 whole, so the new record is 4 × scores.length bytes long.
            RecordStore recordstore = RecordStore.openRecordStore(storeName, false);
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
            DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);

            for (int k = 0; k < scores.length; k++)
            {
                dataoutputstream.writeInt(scores[k]);
            }

            byte bytes[] = bytearrayoutputstream.toByteArray();

            if (bytes != null)
            {
                recordstore.setRecord(1, bytes, 0, bytes.length);
            }

            if (recordstore != null)
            {
                recordstore.closeRecordStore();
            }

            dataoutputstream.close();
            bytearrayoutputstream.close();
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    private final void ensureRecordStore()
    {
        DataOutputStream dataoutputstream = null;

        try
        {
            // Opening with create set to false throws when the store does not exist. The empty
            // catch then falls through to the creation step below; an existing store is left
            // untouched.
            RecordStore recordstore = RecordStore.openRecordStore(storeName, false);

            if (recordstore != null)
            {
                recordstore.closeRecordStore();
                return;
            }
        }
        catch (Exception ignored) {}

        try
        {
            RecordStore recordstore = RecordStore.openRecordStore(storeName, true);
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
            dataoutputstream = new DataOutputStream(bytearrayoutputstream);

            for (int i = 0; i < recordCount; i++)
            {
                dataoutputstream.writeInt(0);
            }

            byte bytes[] = bytearrayoutputstream.toByteArray();
            // In a newly created store the first added record gets ID 1, which is the ID
            // saveScores and loadScores read and write.
            recordstore.addRecord(bytes, 0, bytes.length);
            recordstore.closeRecordStore();
            dataoutputstream.close();
            bytearrayoutputstream.close();
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    public final int[] loadScores()
    {
        int scores[] = new int[recordCount];

        try
        {
            RecordStore recordstore = RecordStore.openRecordStore(storeName, false);
            // Reads exactly recordCount ints. If the record holds fewer, readInt throws, the catch
            // prints the error and the remaining entries stay zero. If the record is longer, its
            // extra ints are ignored.
            byte bytes[] = recordstore.getRecord(1);
            ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(bytes);
            DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);

            for (int i = 0; i < recordCount; i++)
            {
                scores[i] = datainputstream.readInt();
            }

            if (recordstore != null)
            {
                recordstore.closeRecordStore();
            }

            datainputstream.close();
            bytearrayinputstream.close();
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }

        return scores;
    }
}
