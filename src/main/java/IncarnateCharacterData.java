/*
 * Holds one character's plan for each incarnate slot and turns it into, and back from, a database
 * entry made of CRLF-separated key=value lines. The window translates between displayed item names
 * and static IDs in both directions. The slot arrays are indexed by tab position and sized by the
 * window's slot count. A slot counts only once slotIncluded is set, either by a Slot line when
 * reading or by updateSlot.
 */
import java.util.StringTokenizer;

public class IncarnateCharacterData {
	protected TitanWaterworksWindow window;

	public String cdName;
	public boolean slotsShared;
	// Per slot, by tab position
	public boolean[] slotIncluded;
	// [slot][0] shards, [slot][1] threads
	public int[][] cdSubcomponents;
	public ItemList[] cdItemsObtained;
	public ItemList[] cdItemsRemaining;
	public String[] cdTargetAbility;
	public String[][] cdRequestedItem;

	public IncarnateCharacterData(TitanWaterworksWindow w) {
		window = w;
		cdName = "";
		slotsShared = false;
		slotIncluded = new boolean[TitanWaterworksWindow.INCARNATE_SLOTS];
		cdSubcomponents = new int[TitanWaterworksWindow.INCARNATE_SLOTS][2];
		cdItemsObtained = new ItemList[TitanWaterworksWindow.INCARNATE_SLOTS];
		cdItemsRemaining = new ItemList[TitanWaterworksWindow.INCARNATE_SLOTS];
		cdTargetAbility = new String[TitanWaterworksWindow.INCARNATE_SLOTS];
		cdRequestedItem = new String[TitanWaterworksWindow.INCARNATE_SLOTS][2];
	}

	// Reads back one database entry, as toString() writes it.
	public IncarnateCharacterData(TitanWaterworksWindow w, String entry) {
		this(w);
		StringTokenizer t;
		String line;
		String key;
		String value;
		int eqIdx;
		int xIdx;
		int slot;

		// Until a Slot line is read, per-slot keys have nowhere to go and are skipped.
		slot = -1;
		// StringTokenizer drops empty tokens, so CRLF and bare LF entries read the same.
		t = new StringTokenizer(entry, "\r\n");
		while (t.hasMoreTokens()) {
			line = t.nextToken();
			eqIdx = line.indexOf('=');
			if (eqIdx == -1) {
				continue;
			}

			key = line.substring(0, eqIdx);
			value = line.substring(eqIdx + 1, line.length());

			// A value that fails to parse drops just that line; the rest of the entry still loads.
			try {
				if (key.equals("Name")) {
					cdName = value;
				} else if (key.equals("SlotsShared")) {
					slotsShared = Boolean.parseBoolean(value);
				} else if (key.equals("Slot")) {
					slot = Integer.parseInt(value);
					slotIncluded[slot] = true;
					// Each Slot line starts a fresh obtained list, which later Obtained lines
					// fill; a repeated slot number discards what was read before for it.
					cdItemsObtained[slot] = new ItemList();
				} else if (slot == -1) {
					continue;
				} else if (key.equals("Target")) {
					cdTargetAbility[slot] = w.getItemNameFromStaticID(value);
				} else if (key.equals("Requested1")) {
					cdRequestedItem[slot][0] = w.getItemNameFromStaticID(value);
				} else if (key.equals("Requested2")) {
					cdRequestedItem[slot][1] = w.getItemNameFromStaticID(value);
				} else if (key.equals("Shards")) {
					cdSubcomponents[slot][0] = Integer.parseInt(value);
				} else if (key.equals("Threads")) {
					cdSubcomponents[slot][1] = Integer.parseInt(value);
				} else if (key.equals("Obtained")) {
					// An Obtained value is a count, " x ", then a static ID: for "3 x abc" xIdx is
					// 1, the count is 3 and the ID starts at index 4.
					xIdx = value.indexOf(" x ");
					cdItemsObtained[slot].add(w.getItemNameFromStaticID(value.substring(xIdx + 3, value.length())),
							Integer.parseInt(value.substring(0, xIdx)));
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Stores copies of the lists, so later changes to the caller's lists leave this entry
	 * untouched; a null remaining keeps whatever list the slot already had.
	 */
	public void updateSlot(int slot, String target, String requested1, String requested2, int shards, int threads, ItemList obtained, ItemList remaining) {
		slotIncluded[slot] = true;
		cdTargetAbility[slot] = target;
		cdRequestedItem[slot][0] = requested1;
		cdRequestedItem[slot][1] = requested2;
		cdSubcomponents[slot][0] = shards;
		cdSubcomponents[slot][1] = threads;
		cdItemsObtained[slot] = new ItemList(obtained);
		if (remaining != null) {
			cdItemsRemaining[slot] = new ItemList(remaining);
		}
	}

	// The entry as the database file holds it. Names are static IDs, so that
	// the file opens in any language; Remaining is for the reader only.
	@Override
	public String toString() {
		String s;
		int i, j;

		s = "Name=" + cdName + "\r\n" + "SlotsShared=" + slotsShared;

		for (i = 0; i < slotIncluded.length; i++) {
			if (slotIncluded[i] == false) {
				continue;
			}

			// Slot comes first because reading uses it to route every following line to that slot.
			s = s + "\r\n" + "Slot=" + i +
					"\r\n" + "Target=" + window.getStaticIDFromItemName(cdTargetAbility[i]) +
					"\r\n" + "Requested1=" + window.getStaticIDFromItemName(cdRequestedItem[i][0]) +
					"\r\n" + "Requested2=" + window.getStaticIDFromItemName(cdRequestedItem[i][1]) +
					"\r\n" + "Shards=" + cdSubcomponents[i][0] +
					"\r\n" + "Threads=" + cdSubcomponents[i][1];

			// Every included slot needs a non-null obtained list here; both the reading
			// constructor and updateSlot supply one.
			for (j = 0; j < cdItemsObtained[i].length; j++) {
				s = s + "\r\n" + "Obtained=" + cdItemsObtained[i].itemCount[j] + " x " + window.getStaticIDFromItemName(cdItemsObtained[i].item[j]);
			}

			if (cdItemsRemaining[i] != null) {
				for (j = 0; j < cdItemsRemaining[i].length; j++) {
					s = s + "\r\n" + "Remaining=" + cdItemsRemaining[i].itemCount[j] + " x " + cdItemsRemaining[i].item[j];
				}
			}
		}

		return s;
	}
}
