import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * 游戏存储记录
 *
 */
public class GameStore
{

    private String storeName = "WuDandGameInfo";
    private boolean saved;

    public GameStore()
    {
        initStore();
    }

    public final boolean saveGame(GameCanvas gm)
    {
        RecordStore rs = null;
        boolean result = false;
        try
        {
            rs = RecordStore.openRecordStore(storeName, true); // create if necessary
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            gm.writeState(dos);
            byte[] data = baos.toByteArray();

            if (data != null)
            {           
                // This overwrites record 1 and relies on initStore having created it. If the
                // record is missing, setRecord throws and the method returns false.
                rs.setRecord(1, data, 0, data.length);
            }
            // The result is set before the store is closed. A failure while closing is caught and
            // turns the result back to false.
            result = true;
            if (rs != null)
                rs.closeRecordStore();
            dos.close();
            baos.close();
        }
        catch (Exception e)
        {
            result = false;
            e.printStackTrace();
            if (rs != null)
                try { rs.closeRecordStore(); } catch (Exception ce) {}
        }
        return result;
    }
    
    

    /**
     * Sets saved from record 1. If the store or record cannot be opened or read, it creates the
     * store and adds a 4-byte record holding 0, so the next start reads "not saved".
     */
    private final void initStore()
    {
        RecordStore rs = null;
        try
        {
            rs = RecordStore.openRecordStore(storeName, false);
            if (rs != null)
            {
                byte[] data = rs.getRecord(1);
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(bais);
                // The first int of record 1 is the saved-game flag, and 0 means nothing to load.
                // loadStage reads the same int as the stage, so writeState has to write it
                // first.
                int st = dis.readInt();
                rs.closeRecordStore();
                if (st == 0)
                    saved = false;
                else
                    saved = true;
                return;
            }
        }
        catch (Exception e)
        {
            if (rs != null)
                try { rs.closeRecordStore(); } catch (Exception ce) {}
        }
        // must be first time running or error due to memory loss or bad things.
        saved = false;
        try
        {
            rs = RecordStore.openRecordStore(storeName, true); // create if necessary
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            // put some zeros in there so we don't get an error when we 
            // write the data on the first save.                    
            dos.writeInt(0);
            byte[] data = baos.toByteArray();
            rs.addRecord(data, 0, data.length);
            rs.closeRecordStore();
            dos.close();
            baos.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if (rs != null)
                try { rs.closeRecordStore(); } catch (Exception ce) {}
        }
    }

    public boolean isSaved()
    {
        return saved;
    }

    /**
     * Reads only the leading int of the save into gm.stage and ignores the rest.
     */
    public void loadStage(GameCanvas gm)
    {
        RecordStore rs = null;
        try
        {
            rs = RecordStore.openRecordStore(storeName, false);
            byte[] data = rs.getRecord(1);
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);

            gm.stage = dis.readInt();

            if (rs != null)
                rs.closeRecordStore();
            dis.close();
            bais.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if (rs != null)
                try { rs.closeRecordStore(); } catch (Exception ce) {}
        }
    }

    /**
     * The whole record goes to readState, which must read fields in the order writeState wrote
     * them. On error it prints the trace and gm keeps whatever was already read.
     */
    public void loadGame(GameCanvas gm)
    {
        RecordStore rs = null;
        try
        {
            rs = RecordStore.openRecordStore(storeName, false);
            byte[] data = rs.getRecord(1);
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            gm.readState(dis);
            if (rs != null)
                rs.closeRecordStore();
            dis.close();
            bais.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if (rs != null)
                try { rs.closeRecordStore(); } catch (Exception ce) {}
        }
    }
}
