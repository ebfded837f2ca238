/*
 * Keeps one saved game as record 1 of a record store. The constructor finds out whether a save
 * exists, and creates the store with a placeholder int 0 when opening it fails. save overwrites
 * record 1 with the bytes from GameCanvas.save, loadLevel reads only the leading level value, and
 * loadState hands the whole record to GameCanvas.load.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public class SaveManager {

	private String recordName = "LastLandInfo";
	/**
	 * A save counts as present when the record's first int is nonzero; a real save starts with
	 * currentLevel, which a new game sets to 1.
	 */
	private boolean hasSave;

	public SaveManager() {
		initRecord();
	}

	/**
	 * Returns false on any exception, including one after the record was written. A store left
	 * open by the exception is closed.
	 */
	public final boolean save(GameCanvas canvas) {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(recordName, true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(baos);
			canvas.save(out);
			byte[] data = baos.toByteArray();
			if (data != null) {
				// setRecord needs record 1 to exist, which the constructor's placeholder record
				// ensures for a new store.
				store.setRecord(1, data, 0, data.length);
			}
			if (store != null) {
				store.closeRecordStore();
			}
			out.close();
			baos.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (store != null) {
					store.closeRecordStore();
				}
			} catch (Exception ex) {
				// already closed
			}
			return false;
		}
	}

	/**
	 * If the store is missing, opening it without create throws, so control falls through to the
	 * code that creates it with the placeholder.
	 */
	private final void initRecord() {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(recordName, false);
			if (store != null) {
				byte[] data = store.getRecord(1);
				ByteArrayInputStream bais = new ByteArrayInputStream(data);
				DataInputStream in = new DataInputStream(bais);
				int marker = in.readInt();
				store.closeRecordStore();
				if (marker == 0) {
					hasSave = false;
				} else {
					hasSave = true;
				}
				return;
			}
			hasSave = false;
		} catch (Exception e) {
			// ignore
		}
		hasSave = false;
		try {
			store = RecordStore.openRecordStore(recordName, true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(baos);
			out.writeInt(0);
			byte[] data = baos.toByteArray();
			store.addRecord(data, 0, data.length);
			store.closeRecordStore();
			out.close();
			baos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean getHasSave() {
		return hasSave;
	}

	/**
	 * GameCanvas.save writes currentLevel first, so the first int alone gives the level.
	 */
	public void loadLevel(GameCanvas canvas) {
		try {
			RecordStore store = RecordStore.openRecordStore(recordName, false);
			byte[] data = store.getRecord(1);
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream in = new DataInputStream(bais);
			canvas.currentLevel = in.readInt();
			if (store != null) {
				store.closeRecordStore();
			}
			in.close();
			bais.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A read error is printed, and the canvas keeps whatever values were read before it.
	 */
	public void loadState(GameCanvas canvas) {
		try {
			RecordStore store = RecordStore.openRecordStore(recordName, false);
			byte[] data = store.getRecord(1);
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream in = new DataInputStream(bais);
			canvas.load(in);
			if (store != null) {
				store.closeRecordStore();
			}
			in.close();
			bais.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
