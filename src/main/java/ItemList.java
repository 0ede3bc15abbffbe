public class ItemList {
	// Names with counts, in order. The arrays grow as needed.
	public int length;
	public String[] item;
	public int[] itemCount;

	public ItemList() {
		length = 0;
		item = new String[10];
		itemCount = new int[10];
	}

	public ItemList(ItemList other) {
		length = other.length;
		item = other.item.clone();
		itemCount = other.itemCount.clone();
	}

	public int locate(String name) {
		int i;

		for (i = 0; i < length; i++) {
			if (item[i].equals(name)) {
				return i;
			}
		}

		return -1;
	}

	// Adds count to the name's entry; an entry that falls to 0 or below leaves the list.
	// Returns false, changing nothing, when there is nothing to take away.
	public boolean add(String name, int count) {
		return add(name, count, locate(name));
	}

	public boolean add(String name, int count, int idx) {
		int i;

		if (idx == -1) {
			if (count <= 0) {
				return false;
			}
			insert(name, count, length);
			return true;
		}

		itemCount[idx] += count;
		if (itemCount[idx] <= 0) {
			for (i = idx; i < length - 1; i++) {
				item[i] = item[i + 1];
				itemCount[i] = itemCount[i + 1];
			}
			length--;
		}

		return true;
	}

	// Adds count to the name's entry where it is listed, else puts a new entry at idx.
	public void insert(String name, int count, int idx) {
		int i;

		if (locate(name) != -1) {
			add(name, count);
			return;
		}

		if (length == item.length) {
			String[] newItem = new String[length * 2];
			int[] newCount = new int[length * 2];
			for (i = 0; i < length; i++) {
				newItem[i] = item[i];
				newCount[i] = itemCount[i];
			}
			item = newItem;
			itemCount = newCount;
		}

		for (i = length; i > idx; i--) {
			item[i] = item[i - 1];
			itemCount[i] = itemCount[i - 1];
		}
		item[idx] = name;
		itemCount[idx] = count;
		length++;
	}

	public void removeAll() {
		length = 0;
	}
}
