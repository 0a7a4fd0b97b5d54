import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Keeps int scores in the RMS store "GAMESCORE", one record per score holding a single four-byte
 * int. Score index i lives in record ID i+1, since RMS record IDs start at 1. initRecords fills a
 * fresh store with zeros, then getScore and saveScore read and overwrite single entries. Every
 * failure is swallowed.
 */
public class ScoreStore
{
  private RecordStore store = null;
  private String storeName = "GAMESCORE";
  
  public ScoreStore()
  {
    open();
  }
  
  public void open()
  {
    try
    {
      // Passing true creates the store if absent; if opening fails, store stays null and later
      // calls fail inside their own catch.
      this.store = RecordStore.openRecordStore(this.storeName, true);
    }
    catch (Exception err) {}
  }
  
  public void initRecords(int max)
  {
    int[] scores = new int[max];
    for (int i = 0; i < scores.length; i++) {
      scores[i] = 0;
    }
    saveScores(scores);
  }
  
  public void saveScores(int[] scores)
  {
    try
    {
      ByteArrayOutputStream str = new ByteArrayOutputStream();
      
      DataOutputStream dos = new DataOutputStream(str);
      // Each value is appended as its own record, so on an empty store value i gets record ID i+1.
      for (int i = 0; i < scores.length; i++)
      {
        dos.writeInt(scores[i]);
        dos.flush();
        byte[] bytes = str.toByteArray();
        this.store.addRecord(bytes, 0, bytes.length);
        // Clearing the buffer makes the next record hold only the next int.
        str.reset();
      }
      str.close();
      dos.close();
    }
    catch (Exception err) {}
  }
  
  public int getScore(int index)
  {
    int value = 0;
    try
    {
      // The buffer is larger than the four-byte record; readInt takes only the first four bytes.
      byte[] data = new byte[50];
      ByteArrayInputStream str = new ByteArrayInputStream(data);
      DataInputStream dis = new DataInputStream(str);
      this.store.getRecord(index + 1, data, 0);
      value = dis.readInt();
      str.reset();
      str.close();
      dis.close();
    }
    catch (Exception err) {}
    // Returns 0 when the record cannot be read.
    return value;
  }
  
  public void saveScore(int value, int index)
  {
    try
    {
      ByteArrayOutputStream str = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(str);
      dos.writeInt(value);
      dos.flush();
      byte[] bytes = str.toByteArray();
      // setRecord overwrites an existing record, so the entry must already exist from initRecords.
      this.store.setRecord(index + 1, bytes, 0, bytes.length);
      str.reset();
      str.close();
      dos.close();
    }
    catch (Exception err) {}
  }
}
