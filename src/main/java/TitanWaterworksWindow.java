/*
 * Runs a Swing planner that, for each tabbed slot, loads an indented item tree from a text file,
 * tracks obtained items and shard and thread counts, and works out what is still needed to reach a
 * chosen target ability. Edits funnel into refreshRequiredItemsList, which clones the target's
 * subtree, consumes owned items in collectRequirements, resolves exclusive option sets in
 * chooseOptions and flattens the rest for populateItemLists to show. Per-slot state sits in
 * parallel arrays indexed by tab; with sharing on, slot 0's list and spinners stand for all.
 * Characters persist in a separator-delimited text database, options in an ini file.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.plaf.FontUIResource;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Keeps all GUI and planning state in one frame; each per-slot array has INCARNATE_SLOTS entries,
 * but only the first loadedTabs of them are filled and visited by the per-slot loops.
 */
public class TitanWaterworksWindow extends JFrame {
	// Program Statics
	protected static final String TWW_VERSION = "1.0.4";
	/**
	 * Fixed timestamp in milliseconds whose only use is formatting TWW_DATE.
	 */
	protected static final Date TWW_DATE_EPOCH = new Date(1338749384000L);
	/**
	 * Formatted once at class load with whatever default locale is set then, so the locale that
	 * loadLanguageConfiguration sets later does not change it; shown in the title and the About
	 * dialog.
	 */
	protected static String TWW_DATE = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(TWW_DATE_EPOCH);
	protected static final String PROGRAM_URL = "http://waterworks.example/";

	/**
	 * Read by checkForUpdates, which takes the version from the first 64 bytes of the reply.
	 */
	protected static final String UPDATE_URL = PROGRAM_URL + "update.txt";
	/**
	 * Incomplete resource path: callers append TWWL.LANGUAGE and ".txt", so with language en the
	 * About dialog reads data/EULA_en.txt.
	 */
	protected static final String EULA_FILE = "data/EULA_";
	/**
	 * Completed the same way as EULA_FILE, e.g. data/help_de.txt for German; an absent or empty
	 * file makes the dialog show a fallback message instead.
	 */
	protected static final String HELP_FILE = "data/help_";
	/**
	 * The constructor reads the language strings from this folder as the language code plus
	 * ".txt", e.g. data/fr.txt.
	 */
	protected static final String LANGUAGE_FILE = "data/";
	/**
	 * Tab-separated table: the first row names the language of each column, later rows start with
	 * a static ID followed by its names; see loadItemNameFile.
	 */
	protected static final String ITEM_NAME_FILE = "data/ItemNames.txt";
	/**
	 * Resolved against PROGRAM_DIRECTORY, so with an empty program directory it is opened relative
	 * to the working directory.
	 */
	protected static final String TWW_CONFIG_FILE = "twwConfig.ini";
	protected static final String PROGRAM_NAME = "Titan Waterworks";
	/**
	 * Folder of the program's class or jar, ending with a file separator, or empty when it can't
	 * be determined; set by the constructor before any configuration is read.
	 */
	protected String PROGRAM_DIRECTORY;
	/**
	 * Size of the per-level stacks in populateItemTree, which are indexed by indentation, so a
	 * tree line indented by eight or more spaces does not fit.
	 */
	protected static final int MAX_TREE_NODE_LEVELS = 8;
	/**
	 * Capacity of the option-set arrays gathered for one refresh and for each simulated option in
	 * chooseOptions.
	 */
	protected static final int MAX_OPTION_SETS = 10;
	/**
	 * Number of tabs created and length of every per-slot array.
	 */
	protected static final int INCARNATE_SLOTS = 10;

	/**
	 * Point size applied to all UI fonts by setDefaultFonts and the cap the font-fitting helpers
	 * never exceed.
	 */
	protected static final int FONT_SIZE = 12;

	/**
	 * Item tree resources, one per filled slot, read through getResourceAsStream by
	 * populateItemTree.
	 */
	protected static final String ALPHA_TREE_FILE = "data/" + "AlphaCombined.txt";
	protected static final String JUDGEMENT_TREE_FILE = "data/" + "Judgement.txt";
	protected static final String DESTINY_TREE_FILE = "data/" + "Destiny.txt";
	protected static final String LORE_TREE_FILE = "data/" + "Lore.txt";
	protected static final String INTERFACE_TREE_FILE = "data/" + "Interface.txt";
	protected static final String HYBRID_TREE_FILE = "data/" + "Hybrid.txt";
	protected static final String GENESIS_TREE_FILE = "data/" + "Genesis.txt";
	protected static final String MIND_TREE_FILE = "data/" + "Mind.txt";
	protected static final String VITAE_TREE_FILE = "data/" + "Vitae.txt";
	protected static final String OMEGA_TREE_FILE = "data/" + "Omega.txt";

	// Static GUI Elements
	protected TitanWaterworksWindow thisTWW = this;
	/**
	 * Built by makeMenus; the check box items below are read throughout the planning code, so
	 * makeMenus must run before makeTabs.
	 */
	protected JMenuBar twwMenu;
	/**
	 * Has no listener of its own: when checked, changed characters are saved without a prompt and
	 * character saves also write the database file.
	 */
	protected JCheckBoxMenuItem miStraightSave;
	/**
	 * When checked, refreshRequiredItemsList gives no credit for breaking down leftover obtained
	 * items.
	 */
	protected JCheckBoxMenuItem miNoBreakdown;
	/**
	 * Excludes options named NonAlpha when craftItem and chooseOptions pick within an option set;
	 * its listener unchecks miForceOther so at most one force is on.
	 */
	protected JCheckBoxMenuItem miForceAlpha;
	/**
	 * Mirror of miForceAlpha: excludes options named Alpha, and its listener unchecks
	 * miForceAlpha.
	 */
	protected JCheckBoxMenuItem miForceOther;
	/**
	 * While checked, slot 0's obtained list and spinner values stand for every slot; read through
	 * getObtainedItemList and the count getters.
	 */
	protected JCheckBoxMenuItem miShare;
	/**
	 * The four craft options decide which rarities are expanded into components; an item of an
	 * unchecked rarity stays a single thing to obtain.
	 */
	protected JCheckBoxMenuItem miCraftCommon;
	protected JCheckBoxMenuItem miCraftUncommon;
	protected JCheckBoxMenuItem miCraftRare;
	protected JCheckBoxMenuItem miCraftVeryRare;

	// Tabbed Elements
	protected JTabbedPane slotPicker;
	/**
	 * Per-slot shard and thread spinners; their change events drive recalculation and mark the
	 * character changed.
	 */
	protected JSpinner sShards[];
	protected JSpinner sThreads[];
	/**
	 * Display trees holding categories, headers and the items directly under headers; components
	 * live only in itemData.
	 */
	protected JTree itemTree[];
	/**
	 * Toggle pair per slot; the obtained button's foreground being MAGENTA is the only record of
	 * which list the slot shows.
	 */
	protected JButton btnShowObtained[];
	protected JButton btnShowRemaining[];
	/**
	 * Rebuilt from scratch by populateItemLists on every refresh and swapped into itemScroll's
	 * viewport.
	 */
	protected JList jlItemsObtained[];
	protected JList jlItemsRemaining[];
	/**
	 * Per-slot scroll panes for the item list and the tree, kept at one shared size by
	 * resizeTreeAndList.
	 */
	protected JScrollPane itemScroll[];
	protected JScrollPane treeScroll[];
	/**
	 * Name of the character being edited; pressing Enter in it marks the character changed.
	 */
	protected JTextField charName;
	// Index: 0, 1 = shard totals, 2, 3 = thread totals
	protected int[][] remainingCost;
	// Index: 0 = shards unusable, 1 = threads unusable
	protected boolean[][] cantCraft;
	/**
	 * One target button and two requested-item buttons per slot; their text shows either the
	 * chosen node or a prompt.
	 */
	protected JButton[] btnTargetAbility;
	protected JButton[][] btnRequestedAbility;
	/**
	 * Two usage hints per tab, removed for good the first time Open Database is used.
	 */
	protected JLabel[][] helpLabel;
	/**
	 * Also selects the list height in resizeTreeAndList, which leaves room for the hints while
	 * they are shown.
	 */
	protected boolean showHelpLabels = true;
	/**
	 * One renderer shared by every coloured list.
	 */
	protected RarityCellRenderer incarnateCellRenderer = new RarityCellRenderer();

	// GUI Element Data
	protected IncarnateTreeNode itemData[];
	/**
	 * Owned items per slot; with sharing on only index 0 is used and the others are null, so reach
	 * them through getObtainedItemList.
	 */
	protected ItemList itemsObtained[];
	/**
	 * Per slot, the output of refreshRequiredItemsList: cost lines, breakdown lines and the
	 * flattened requirement tree.
	 */
	protected ItemList itemsRemaining[];
	/**
	 * Picking flags are global rather than per slot; a tab change or a click on another selector
	 * cancels them so a pick started in one tab can't finish in another.
	 */
	protected boolean pickingTargetAbility;
	/**
	 * Button texts saved when a pick starts and put back when it is cancelled.
	 */
	protected String lastBtnTargetAbilityText;
	protected String lastBtnRequestedAbilityText[];
	protected boolean pickingRequestedAbility[];
	/**
	 * Per-slot ability to plan toward; while null, a refresh only leaves an empty remaining list.
	 */
	protected IncarnateTreeNode targetAbility[];
	/**
	 * Two optional requested items per slot, kept packed toward index 0 by packRequestedItems;
	 * obtaining or removing one clears it.
	 */
	protected IncarnateTreeNode requestedItem[][];
	/**
	 * Saved characters; only the first dbEntries entries are valid and the array grows ten entries
	 * at a time through queryResizeDatabase.
	 */
	protected IncarnateCharacterData charFromDb[];
	protected int dbEntries;

	// Operational Variables
	protected int currentCharacter;

	/**
	 * Set by spinner events, tree clicks, pastes and Enter in the name field; cleared by saving,
	 * loading and resetDisplay.
	 */
	protected boolean characterChanged;
	/**
	 * Path of the database file; null or empty makes saveDatabase ask for one.
	 */
	protected String currentDb;

	/**
	 * Set when a character is stored into charFromDb and cleared by a successful write or load;
	 * querySaveDb asks before discarding it.
	 */
	protected boolean dbChanged;

	// Program Database
	protected String itemName[][];
	/**
	 * Rows filled, header included, so lookups start at row 1.
	 */
	protected int itemNamesLoaded;
	/**
	 * Column of itemName used for display, chosen from the header by TWWL.LANGUAGE.
	 */
	protected int languageIndex;

	/**
	 * Tab index of each slot's content; makeTabs assigns the first six and the rest keep their
	 * default of 0.
	 */
	protected int alphaIdx;
	protected int judgeIdx;
	protected int interIdx;
	protected int loreIdx;
	protected int destinyIdx;
	protected int hybridIdx;
	protected int genesisIdx;
	protected int mindIdx;
	protected int vitaeIdx;
	protected int omegaIdx;

	/**
	 * Number of tabs filled by twwFillPanel so far; also the slot index twwFillPanel fills next
	 * and the bound of every per-slot loop.
	 */
	protected int loadedTabs;
	/**
	 * Tab selected most recently, or -1 before the tab pane reports a selection; the Edit menu
	 * actions and sharing act on it.
	 */
	protected int lastTab;

	/**
	 * Reads the name table into itemName and picks the display column. The first line sets the
	 * width: each later row gets a fresh array of that width, so a short row keeps trailing nulls.
	 * Reading stops at end of file, on a read error, or on any exception while filling rows, which
	 * the outer catch swallows. When no header cell equals TWWL.LANGUAGE, languageIndex keeps its
	 * previous value, 0 from the constructor.
	 */
	protected void loadItemNameFile() {
		BufferedReader bf;
		String sA[] = new String[1];
		StringTokenizer t;
		boolean firstLine;
		int i;

		firstLine = true;

		try {
			// The path resolves relative to this class; a resource that can't be opened also lands
			// in the outer catch.
			bf = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream(ITEM_NAME_FILE)));

			while (true) {
				String s;

				try {
					s = bf.readLine();
					if (s == null) {
						bf.close();
						break;
					}
				} catch (Exception e) {
					bf.close();
					break;
				}

				t = new StringTokenizer(s, "\t");
				if (firstLine) {
					sA = new String[t.countTokens()];
					// Room for 1024 rows, header included.
					itemName = new String[1024][];
					firstLine = false;
				} else {
					// A new array per row keeps rows from sharing storage; reusing sA would make
					// every stored row show the last line read.
					sA = new String[sA.length];
				}

				for (i = 0; t.hasMoreTokens(); i++) {
					sA[i] = t.nextToken();
				}

				// A blank line yields no tokens, so sA[0] stays null and the row is dropped
				// without being counted.
				if (sA[0] != null) {
					itemName[itemNamesLoaded] = sA;
					itemNamesLoaded++;
				}
			}
		} catch (Exception e) {
		}

		// Determine language mode
		for (i = 0; i < itemName[0].length; i++) {
			if (itemName[0][i].equals(TWWL.LANGUAGE)) {
				languageIndex = i;
				break;
			}
		}
	}

	/**
	 * Linear search from row 1, past the header. An unknown ID comes back unchanged, so tree lines
	 * that already hold display names pass through populateItemTree untouched; null gives null.
	 */
	public String getItemNameFromStaticID(String id) {
		int i;

		if (id == null) {
			return null;
		}

		for (i = 1; i < itemNamesLoaded; i++) {
			if (itemName[i][0].equals(id)) {
				return itemName[i][languageIndex];
			}
		}

		return id;
	}

	/**
	 * Inverse lookup over the current language column; an unmatched name is returned as is, so the
	 * caller gets either a static ID or its own input.
	 */
	public String getStaticIDFromItemName(String name) {
		int i;

		for (i = 1; i < itemNamesLoaded; i++) {
			if (itemName[i][languageIndex].equals(name)) {
				return itemName[i][0];
			}
		}

		return name;
	}

	/**
	 * Returns the whole resource with a newline after every line, or an empty string when it can't
	 * be opened, which both dialogs treat as absent. A read error midway keeps the text read so
	 * far.
	 */
	public String loadWholeTextFile(String filename) {
		BufferedReader bf;
		String s = "";
		String all = "";

		try {
			bf = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream(filename)));
		} catch (Exception e) {
			return all;
		}

		while (true) {
			s = "";

			try {
				s = bf.readLine();
				if (s == null) {
					break;
				}
			} catch (Exception e) {
				break;
			}

			all = all + s + "\n";
		}

		try {
			bf.close();
		} catch (Exception e) {
		}

		return all;
	}

	/**
	 * Share-aware accessor: with sharing on, every slot reads slot 0's list, since the other
	 * entries are null then.
	 */
	private ItemList getObtainedItemList(int idx) {
		if (miShare.getState() == true) {
			return itemsObtained[0];
		} else {
			return itemsObtained[idx];
		}
	}

	/**
	 * With sharing on, slot 0's spinner holds the shared count; all spinners show the same value
	 * because setShardCount writes them all.
	 */
	private int getShardCount(int idx) {
		if (miShare.getState() == true) {
			return ((SpinnerNumberModel) sShards[0].getModel()).getNumber().intValue();
		} else {
			return ((SpinnerNumberModel) sShards[idx].getModel()).getNumber().intValue();
		}
	}

	/**
	 * Same rule as getShardCount, for threads.
	 */
	private int getThreadCount(int idx) {
		if (miShare.getState() == true) {
			return ((SpinnerNumberModel) sThreads[0].getModel()).getNumber().intValue();
		} else {
			return ((SpinnerNumberModel) sThreads[idx].getModel()).getNumber().intValue();
		}
	}

	/**
	 * With sharing on, writes every loaded spinner. Each spinner whose value actually changes
	 * fires sListener, which recalculates that slot and marks the character changed, so this is
	 * not a silent setter.
	 */
	private void setShardCount(int idx, int val) {
		int i;

		if (miShare.getState() == true) {
			for (i = 0; i < loadedTabs; i++) {
				sShards[i].setValue(val);
			}
		} else {
			sShards[idx].setValue(val);
		}
	}

	/**
	 * Thread counterpart of setShardCount, with the same listener side effects.
	 */
	private void setThreadCount(int idx, int val) {
		int i;

		if (miShare.getState() == true) {
			for (i = 0; i < loadedTabs; i++) {
				sThreads[i].setValue(val);
			}
		} else {
			sThreads[idx].setValue(val);
		}
	}

	/**
	 * Builds the menu bar and wires each item to a local listener; the check box items it creates
	 * are fields that the planning code reads, so this runs before makeTabs.
	 */
	private void makeMenus() {
		JMenu mFile, mEdit, mOptions, mHelp;
		JMenuItem miNewCharacter, miOpenCharacter, miSaveCharacter, miSaveCharacterAs, miNewDatabase,
				miOpenDatabase, miSaveDatabase, miSaveDatabaseAs, miExit,
				miCopyObtained, miCopyRemaining, miPasteObtained,
				miHelp, miAbout;

		ActionListener aNewCharacter = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Committing typed spinner text first lets querySaveChar see it, since the commit
				// fires sListener and sets characterChanged.
				validateSpinners();

				// False means the user cancelled the save prompt, so nothing is reset.
				if (querySaveChar() == false) {
					return;
				}

				if (miStraightSave.getState() == true) {
					saveDatabase(currentDb);
				}

				// With no current index the next save appends a new entry instead of overwriting
				// one.
				currentCharacter = -1;
				resetDisplay();
			}
		};

		ActionListener aOpenCharacter = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				validateSpinners();

				// The selector would have nothing to list.
				if (dbEntries == 0) {
					return;
				}

				// -1 asks loadCharacter to open the selector dialog.
				loadCharacter(-1);
			}
		};

		ActionListener aSaveCharacter = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				validateSpinners();

				// saveCharacter returns false when the character was stored and true when the
				// duplicate-name prompt was abandoned, so the database is written only after a
				// real save.
				if (saveCharacter() == false) {
					if (miStraightSave.getState() == true) {
						saveDatabase(currentDb);
					}
				}
			}
		};

		ActionListener aSaveCharacterAs = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				int tempCurrentChar;
				validateSpinners();

				// Clearing the index makes saveCharacter append a new entry and run its
				// duplicate-name check; on success it points currentCharacter at that entry, and
				// on abandonment the old index is restored.
				tempCurrentChar = currentCharacter;
				currentCharacter = -1;

				if (saveCharacter() == false) {
					if (miStraightSave.getState() == true) {
						saveDatabase(currentDb);
					}
				} else {
					currentCharacter = tempCurrentChar;
				}
			}
		};

		ActionListener aNewDatabase = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				validateSpinners();

				if (querySaveChar() == false) {
					return;
				}

				if (querySaveDb() == false) {
					return;
				}

				// Entries are dropped by count only; charFromDb keeps its storage and later saves
				// overwrite it.
				dbEntries = 0;
				currentDb = "";
				resetDisplay();
				currentCharacter = -1;
			}
		};

		ActionListener aOpenDatabase = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				validateSpinners();
				// Null makes loadDatabase show a file chooser.
				loadDatabase(null);

				// The hints go away after the first Open attempt, whether or not a file was
				// chosen; without them resizeTreeAndList gives the lists 40 more pixels of height.
				if (showHelpLabels) {
					showHelpLabels = false;

					for (int i = 0; i < loadedTabs; i++) {
						((JPanel)slotPicker.getComponentAt(i)).remove(helpLabel[i][0]);
						((JPanel)slotPicker.getComponentAt(i)).remove(helpLabel[i][1]);
					}

					// Recomputes sizes for the shorter layout before validate lays the panels out
					// again.
					resizeTreeAndList();
					validate();
					repaint();
				}
			}
		};

		ActionListener aSaveDatabase = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				validateSpinners();
				// Uses the current path, or a chooser when there is none.
				saveDatabase(currentDb);
			}
		};

		ActionListener aSaveDatabaseAs = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				validateSpinners();
				// Null forces the chooser even when a path is known.
				saveDatabase(null);
			}
		};

		ActionListener aExit = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Same shutdown order as closing the window: commit spinners, offer to save the
				// character, then the database, then write the configuration.
				validateSpinners();

				if (querySaveChar() == false) {
					return;
				}

				if (querySaveDb() == false) {
					return;
				}

				saveConfiguration();
				thisTWW.dispose();
			}
		};

		ActionListener aCopyObtained = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				copyObtained();
			}
		};

		ActionListener aCopyRemaining = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				copyRemaining();
			}
		};

		ActionListener aPasteObtained = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				validateSpinners();
				clipboardToObtainedList();
			}
		};

		// Shared by the options that change the plan; each loaded slot is recalculated before its
		// lists are rebuilt, because populateItemLists shows itemsRemaining as
		// refreshRequiredItemsList left it.
		ActionListener aRefresh = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				int i;

				for (i = 0; i < loadedTabs; i++) {
					refreshRequiredItemsList(i);
					populateItemLists(i);
				}
			}
		};

		ActionListener aForceOther = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				int i;

				// Turning one force on turns the other off; the check box has already toggled
				// itself when this runs.
				miForceAlpha.setState(false);

				for (i = 0; i < loadedTabs; i++) {
					refreshRequiredItemsList(i);
					populateItemLists(i);
				}
			}
		};

		ActionListener aForceAlpha = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				int i;

				miForceOther.setState(false);

				for (i = 0; i < loadedTabs; i++) {
					refreshRequiredItemsList(i);
					populateItemLists(i);
				}
			}
		};

		// Runs after the check box toggled, so getState already returns the new state.
		ActionListener aShare = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				int i;
				int threads;

				// Turning sharing on adopts the selected tab's items and counts for all slots;
				// turning it off gives every slot its own copy of the shared list.
				if (miShare.getState() == true) {
					// A tab without content has no items to share: as if cancelled.
					if (lastTab >= loadedTabs || JOptionPane.showConfirmDialog(null, TWWL.lStr[TWWL.SHARE_ITEMS_PROMPT],
							PROGRAM_NAME, JOptionPane.OK_CANCEL_OPTION) == JOptionPane.CANCEL_OPTION) {
						miShare.setState(false);
						return;
					}

					// Read before setShardCount: its spinner events copy each slot's threads to all
					threads = ((SpinnerNumberModel) sThreads[lastTab].getModel()).getNumber().intValue();
					// The selected tab's list object becomes the shared one and the other slots'
					// lists are discarded.
					itemsObtained[0] = itemsObtained[lastTab];

					for (i = 1; i < loadedTabs; i++) {
						itemsObtained[i] = null;
					}

					// The selected tab's shard count and the thread count saved above are then
					// written to every spinner.
					setShardCount(0, ((SpinnerNumberModel) sShards[lastTab].getModel()).getNumber().intValue());
					setThreadCount(0, threads);

					for (i = 0; i < loadedTabs; i++) {
						refreshRequiredItemsList(i);
						populateItemLists(i);
					}
				} else {
					// Slot 0 keeps the shared list itself; slots from 1 up get copies, and the
					// spinners keep the common values they already show.
					for (i = 1; i < loadedTabs; i++) {
						itemsObtained[i] = new ItemList(itemsObtained[0]);
						refreshRequiredItemsList(i);
						populateItemLists(i);
					}
				}
			}
		};

		// Shows the About dialog; setVisible blocks until it closes because of the modality set in
		// its constructor.
		ActionListener aAbout = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				AboutDialog a = new AboutDialog();
				a.setVisible(true);
			}

			// Version line, credit line, a clickable program link and the language's EULA text
			// stacked vertically with fixed spacers.
			class AboutDialog extends JDialog {
				public AboutDialog() {
					JLabel lAbout, lVersion, lWebsite;
					JTextArea taEULA;
					JScrollPane spEULA;
					JButton btnClose;
					String all = "";

					setTitle(TWWL.lStr[TWWL.ABOUT] + ": " + PROGRAM_NAME);
					setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));

					add(Box.createRigidArea(new Dimension(0, 10)));
					lVersion = new JLabel(PROGRAM_NAME + " v" + TWW_VERSION + " (" + TWW_DATE + ")");
					lVersion.setAlignmentX(CENTER_ALIGNMENT);
					add(lVersion);

					add(Box.createRigidArea(new Dimension(0, 8)));
					lAbout = new JLabel(TWWL.lStr[TWWL.MADE_BY]);
					lAbout.setAlignmentX(CENTER_ALIGNMENT);
					add(lAbout);

					add(Box.createRigidArea(new Dimension(0, 8)));
					lWebsite = new JLabel(PROGRAM_URL);
					lWebsite.setAlignmentX(CENTER_ALIGNMENT);
					lWebsite.setForeground(Color.BLUE);
					// Pressing the link opens the program page in the default browser when the
					// desktop supports browsing; failures are ignored.
					lWebsite.addMouseListener(new MouseAdapter() {
						@Override
						public void mousePressed(MouseEvent arg0) {
							Desktop desktop = null;
							if (Desktop.isDesktopSupported()) {
								desktop = Desktop.getDesktop();

								if (desktop.isSupported(Desktop.Action.BROWSE)) {
									try {
										desktop.browse(new URI(PROGRAM_URL));
									} catch (Exception e) {
									}
								}
							}
						}
					});
					add(lWebsite);

					// An empty result means the file was absent or empty, and a fallback message
					// naming the program page is shown instead.
					all = loadWholeTextFile(EULA_FILE + TWWL.LANGUAGE + ".txt");
					if (all.equals("")) {
						all = TWWL.lStr[TWWL.EULA_MISSING] + PROGRAM_URL;
					}

					add(Box.createRigidArea(new Dimension(0, 20)));

					taEULA = new JTextArea();
					taEULA.setText(all);
					taEULA.setEditable(false);
					taEULA.setLineWrap(true);
					taEULA.setWrapStyleWord(true);
					// Moving the caret to the start keeps the text area scrolled to the top of the
					// text.
					taEULA.setSelectionStart(0);
					taEULA.setSelectionEnd(0);
					spEULA = new JScrollPane(taEULA);
					add(spEULA);

					add(Box.createRigidArea(new Dimension(0, 20)));
					btnClose = new JButton(TWWL.lStr[TWWL.CLOSE]);
					btnClose.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent arg0) {
							AboutDialog.this.dispose();
						}
					});
					btnClose.setAlignmentX(CENTER_ALIGNMENT);
					add(btnClose);
					add(Box.createRigidArea(new Dimension(0, 8)));

					// Application-modal, so the rest of the program waits until the dialog is
					// closed.
					setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
					setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
					setSize(600, 420);
					Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
					// Centred on the screen and raised by 20 pixels.
					setLocation((d.width - this.getWidth()) / 2, (d.height - this.getHeight()) / 2 - 20);
				}
			}
		};

		// Shows the language's help text, or a fallback message when it is empty, in a modal
		// dialog built the same way as the About dialog.
		ActionListener aHelp = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				HelpDialog h = new HelpDialog();
				h.setVisible(true);
			}

			class HelpDialog extends JDialog {
				public HelpDialog() {
					JButton btnClose;
					JTextArea taHelp;

					setTitle(PROGRAM_NAME + " " + TWWL.lStr[TWWL.HELP]);
					setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));

					taHelp = new JTextArea();
					String all = "";
					all = loadWholeTextFile(HELP_FILE + TWWL.LANGUAGE + ".txt");
					if (all.equals("")) {
						all = TWWL.lStr[TWWL.HELP_MISSING] + PROGRAM_URL;
					}

					taHelp.setText(all);
					// Uses a label's font so the help text matches the rest of the interface
					// rather than the text area's default font.
					taHelp.setFont(new JLabel().getFont());
					taHelp.setEditable(false);
					taHelp.setLineWrap(true);
					taHelp.setWrapStyleWord(true);
					taHelp.setSelectionStart(0);
					taHelp.setSelectionEnd(0);
					add(new JScrollPane(taHelp));
					add(Box.createRigidArea(new Dimension(0, 20)));

					btnClose = new JButton(TWWL.lStr[TWWL.CLOSE]);
					btnClose.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent arg0) {
							HelpDialog.this.dispose();
						}
					});
					btnClose.setAlignmentX(CENTER_ALIGNMENT);
					add(btnClose);
					add(Box.createRigidArea(new Dimension(0, 8)));

					setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
					setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
					setSize(450, 350);
					Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
					// Offsets of 225 and 190 centre the 450 by 350 dialog horizontally and place
					// it 15 pixels above the vertical centre.
					setLocation(d.width / 2 - 225, d.height / 2 - 190);
				}
			}
		};

		// Every menu and item gets an Alt mnemonic; only New, Select and Save character and Help
		// also have keyboard accelerators.
		twwMenu = new JMenuBar();
		mFile = new JMenu(TWWL.lStr[TWWL.FILE]);
		mFile.setMnemonic(KeyEvent.VK_F);
		twwMenu.add(mFile);
			miNewCharacter = new JMenuItem(TWWL.lStr[TWWL.NEW_CHAR]);
			miNewCharacter.setMnemonic(KeyEvent.VK_E);
			miNewCharacter.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_DOWN_MASK));
			miNewCharacter.addActionListener(aNewCharacter);
			mFile.add(miNewCharacter);

			miOpenCharacter = new JMenuItem(TWWL.lStr[TWWL.SEL_CHAR]);
			miOpenCharacter.setMnemonic(KeyEvent.VK_L);
			miOpenCharacter.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_DOWN_MASK));
			miOpenCharacter.addActionListener(aOpenCharacter);
			mFile.add(miOpenCharacter);

			miSaveCharacter = new JMenuItem(TWWL.lStr[TWWL.SAVE_CHAR]);
			miSaveCharacter.setMnemonic(KeyEvent.VK_V);
			miSaveCharacter.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK));
			miSaveCharacter.addActionListener(aSaveCharacter);
			mFile.add(miSaveCharacter);

			miSaveCharacterAs = new JMenuItem(TWWL.lStr[TWWL.SAVE_CHAR_AS]);
			miSaveCharacterAs.setMnemonic(KeyEvent.VK_C);
			miSaveCharacterAs.addActionListener(aSaveCharacterAs);
			mFile.add(miSaveCharacterAs);

			mFile.addSeparator();

			miNewDatabase = new JMenuItem(TWWL.lStr[TWWL.NEW_DB]);
			miNewDatabase.setMnemonic(KeyEvent.VK_N);
			miNewDatabase.addActionListener(aNewDatabase);
			mFile.add(miNewDatabase);

			miOpenDatabase = new JMenuItem(TWWL.lStr[TWWL.OPEN_DB]);
			miOpenDatabase.setMnemonic(KeyEvent.VK_O);
			miOpenDatabase.addActionListener(aOpenDatabase);
			mFile.add(miOpenDatabase);

			miSaveDatabase = new JMenuItem(TWWL.lStr[TWWL.SAVE_DB]);
			miSaveDatabase.setMnemonic(KeyEvent.VK_S);
			miSaveDatabase.addActionListener(aSaveDatabase);
			mFile.add(miSaveDatabase);

			miSaveDatabaseAs = new JMenuItem(TWWL.lStr[TWWL.SAVE_DB_AS]);
			miSaveDatabaseAs.setMnemonic(KeyEvent.VK_A);
			miSaveDatabaseAs.addActionListener(aSaveDatabaseAs);
			mFile.add(miSaveDatabaseAs);

			mFile.addSeparator();

			miExit = new JMenuItem(TWWL.lStr[TWWL.EXIT]);
			miExit.setMnemonic(KeyEvent.VK_X);
			miExit.addActionListener(aExit);
			mFile.add(miExit);

		mEdit = new JMenu(TWWL.lStr[TWWL.EDIT]);
		mEdit.setMnemonic(KeyEvent.VK_E);
		twwMenu.add(mEdit);
			miCopyObtained = new JMenuItem(TWWL.lStr[TWWL.COPY_OBTAINED]);
			miCopyObtained.setMnemonic(KeyEvent.VK_C);
			miCopyObtained.addActionListener(aCopyObtained);
			mEdit.add(miCopyObtained);

			miCopyRemaining = new JMenuItem(TWWL.lStr[TWWL.COPY_REMAINING]);
			miCopyRemaining.setMnemonic(KeyEvent.VK_O);
			miCopyRemaining.addActionListener(aCopyRemaining);
			mEdit.add(miCopyRemaining);

			miPasteObtained = new JMenuItem(TWWL.lStr[TWWL.PASTE]);
			miPasteObtained.setMnemonic(KeyEvent.VK_P);
			miPasteObtained.addActionListener(aPasteObtained);
			mEdit.add(miPasteObtained);

		mOptions = new JMenu(TWWL.lStr[TWWL.OPTIONS]);
		mOptions.setMnemonic(KeyEvent.VK_O);
		twwMenu.add(mOptions);
			// No listener: the save paths and saveConfiguration read its state when they run.
			miStraightSave = new JCheckBoxMenuItem(TWWL.lStr[TWWL.STRAIGHT_SAVE]);
			miStraightSave.setMnemonic(KeyEvent.VK_S);
			mOptions.add(miStraightSave);

			miNoBreakdown = new JCheckBoxMenuItem(TWWL.lStr[TWWL.NO_BREAKDOWN]);
			miNoBreakdown.setMnemonic(KeyEvent.VK_N);
			// Changing the breakdown or craft options recalculates every slot through aRefresh.
			miNoBreakdown.addActionListener(aRefresh);
			mOptions.add(miNoBreakdown);

			miShare = new JCheckBoxMenuItem(TWWL.lStr[TWWL.SHARE_ITEMS]);
			miShare.setMnemonic(KeyEvent.VK_H);
			miShare.addActionListener(aShare);
			mOptions.add(miShare);

			mOptions.addSeparator();

			miCraftCommon = new JCheckBoxMenuItem(TWWL.lStr[TWWL.CRAFT_COMMON]);
			miCraftCommon.setMnemonic(KeyEvent.VK_C);
			miCraftCommon.addActionListener(aRefresh);
			mOptions.add(miCraftCommon);

			miCraftUncommon = new JCheckBoxMenuItem(TWWL.lStr[TWWL.CRAFT_UNCOMMON]);
			miCraftUncommon.setMnemonic(KeyEvent.VK_U);
			miCraftUncommon.addActionListener(aRefresh);
			mOptions.add(miCraftUncommon);

			miCraftRare = new JCheckBoxMenuItem(TWWL.lStr[TWWL.CRAFT_RARE]);
			miCraftRare.setMnemonic(KeyEvent.VK_R);
			miCraftRare.addActionListener(aRefresh);
			mOptions.add(miCraftRare);

			miCraftVeryRare = new JCheckBoxMenuItem(TWWL.lStr[TWWL.CRAFT_VERY_RARE]);
			miCraftVeryRare.setMnemonic(KeyEvent.VK_V);
			miCraftVeryRare.addActionListener(aRefresh);
			mOptions.add(miCraftVeryRare);

			mOptions.addSeparator();

			miForceAlpha = new JCheckBoxMenuItem(TWWL.lStr[TWWL.FORCE_ALPHA]);
			miForceAlpha.setMnemonic(KeyEvent.VK_L);
			miForceAlpha.addActionListener(aForceAlpha);
			mOptions.add(miForceAlpha);

			miForceOther = new JCheckBoxMenuItem(TWWL.lStr[TWWL.FORCE_OTHER]);
			miForceOther.setMnemonic(KeyEvent.VK_O);
			miForceOther.addActionListener(aForceOther);
			mOptions.add(miForceOther);

		mHelp = new JMenu(TWWL.lStr[TWWL.HELP]);
		mHelp.setMnemonic(KeyEvent.VK_H);
		twwMenu.add(mHelp);
			miHelp = new JMenuItem(TWWL.lStr[TWWL.GETTING_STARTED]);
			miHelp.setMnemonic(KeyEvent.VK_G);
			miHelp.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
			miHelp.addActionListener(aHelp);
			mHelp.add(miHelp);

			miAbout = new JMenuItem(TWWL.lStr[TWWL.ABOUT]);
			miAbout.setMnemonic(KeyEvent.VK_A);
			miAbout.addActionListener(aAbout);
			mHelp.add(miAbout);
	}

	/**
	 * Creates the left-side tab pane with ten tabs. Each of the first six is filled by
	 * twwFillPanel, which uses loadedTabs as its slot index, so the slot's index field is recorded
	 * before the call and loadedTabs is incremented after it. The last four tabs get only a title
	 * label.
	 */
	protected void makeTabs() {
		JPanel tabPage;
		JLabel tabName;

		slotPicker = new JTabbedPane(JTabbedPane.LEFT);
		// Before lastTab moves, any pick in progress on the tab being left is cancelled and its
		// button text restored.
		slotPicker.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent arg0) {
				if (lastTab != -1) {
					if (pickingTargetAbility == true) {
						btnTargetAbility[lastTab].setText(lastBtnTargetAbilityText);
						pickingTargetAbility = false;
						setActive(btnTargetAbility[lastTab], false);
					}
					if (pickingRequestedAbility[0] == true) {
						btnRequestedAbility[lastTab][0].setText(lastBtnRequestedAbilityText[0]);
						pickingRequestedAbility[0] = false;
						setActive(btnRequestedAbility[lastTab][0], false);
					}
					if (pickingRequestedAbility[1] == true) {
						btnRequestedAbility[lastTab][1].setText(lastBtnRequestedAbilityText[1]);
						pickingRequestedAbility[1] = false;
						setActive(btnRequestedAbility[lastTab][1], false);
					}
				}

				// Recorded after the cleanup above, which needs the previous tab's buttons.
				lastTab = slotPicker.getSelectedIndex();
			}
		});

		tabPage = new JPanel(false);
		slotPicker.add(tabPage);
		tabName = new JLabel(TWWL.lStr[TWWL.ALPHA_NAME], JLabel.CENTER);
		tabName.setPreferredSize(new Dimension(90, 25));
		// Shrinks the tab title until it fits 85 pixels.
		fixLabelFontSize(tabName, 85);
		// A label as the tab component lets the title font be sized per tab.
		slotPicker.setTabComponentAt(slotPicker.getTabCount() - 1, tabName);
		// Set before twwFillPanel so the index matches the slot it fills; the same pattern repeats
		// for each filled tab.
		alphaIdx = loadedTabs;
		twwFillPanel(tabPage, ALPHA_TREE_FILE);
		loadedTabs++;

		tabPage = new JPanel(false);
		slotPicker.add(tabPage);
		tabName = new JLabel(TWWL.lStr[TWWL.JUDGEMENT_NAME], JLabel.CENTER);
		tabName.setPreferredSize(new Dimension(90, 25));
		fixLabelFontSize(tabName, 85);
		slotPicker.setTabComponentAt(slotPicker.getTabCount() - 1, tabName);
		judgeIdx = loadedTabs;
		twwFillPanel(tabPage, JUDGEMENT_TREE_FILE);
		loadedTabs++;

		tabPage = new JPanel(false);
		slotPicker.add(tabPage);
		tabName = new JLabel(TWWL.lStr[TWWL.INTERFACE_NAME], JLabel.CENTER);
		tabName.setPreferredSize(new Dimension(90, 25));
		fixLabelFontSize(tabName, 85);
		slotPicker.setTabComponentAt(slotPicker.getTabCount() - 1, tabName);
		interIdx = loadedTabs;
		twwFillPanel(tabPage, INTERFACE_TREE_FILE);
		loadedTabs++;

		tabPage = new JPanel(false);
		slotPicker.add(tabPage);
		tabName = new JLabel(TWWL.lStr[TWWL.LORE_NAME], JLabel.CENTER);
		tabName.setPreferredSize(new Dimension(90, 25));
		fixLabelFontSize(tabName, 85);
		slotPicker.setTabComponentAt(slotPicker.getTabCount() - 1, tabName);
		loreIdx = loadedTabs;
		twwFillPanel(tabPage, LORE_TREE_FILE);
		loadedTabs++;

		tabPage = new JPanel(false);
		slotPicker.add(tabPage);
		tabName = new JLabel(TWWL.lStr[TWWL.DESTINY_NAME], JLabel.CENTER);
		tabName.setPreferredSize(new Dimension(90, 25));
		fixLabelFontSize(tabName, 85);
		slotPicker.setTabComponentAt(slotPicker.getTabCount() - 1, tabName);
		destinyIdx = loadedTabs;
		twwFillPanel(tabPage, DESTINY_TREE_FILE);
		loadedTabs++;

		tabPage = new JPanel(false);
		slotPicker.add(tabPage);
		tabName = new JLabel(TWWL.lStr[TWWL.HYBRID_NAME], JLabel.CENTER);
		tabName.setPreferredSize(new Dimension(90, 25));
		fixLabelFontSize(tabName, 85);
		slotPicker.setTabComponentAt(slotPicker.getTabCount() - 1, tabName);
		hybridIdx = loadedTabs;
		twwFillPanel(tabPage, HYBRID_TREE_FILE);
		loadedTabs++;

		// From here on tabs get only a title: no panel content is built and loadedTabs stays at
		// six, so no per-slot array entry or loop reaches them.
		tabPage = new JPanel(false);
		slotPicker.add(tabPage);
		tabName = new JLabel(TWWL.lStr[TWWL.GENESIS_NAME], JLabel.CENTER);
		tabName.setPreferredSize(new Dimension(90, 25));
		fixLabelFontSize(tabName, 85);
		slotPicker.setTabComponentAt(slotPicker.getTabCount() - 1, tabName);

		tabPage = new JPanel(false);
		slotPicker.add(tabPage);
		tabName = new JLabel(TWWL.lStr[TWWL.MIND_NAME], JLabel.CENTER);
		tabName.setPreferredSize(new Dimension(90, 25));
		fixLabelFontSize(tabName, 85);
		slotPicker.setTabComponentAt(slotPicker.getTabCount() - 1, tabName);

		tabPage = new JPanel(false);
		slotPicker.add(tabPage);
		tabName = new JLabel(TWWL.lStr[TWWL.VITAE_NAME], JLabel.CENTER);
		tabName.setPreferredSize(new Dimension(90, 25));
		fixLabelFontSize(tabName, 85);
		slotPicker.setTabComponentAt(slotPicker.getTabCount() - 1, tabName);

		tabPage = new JPanel(false);
		slotPicker.add(tabPage);
		tabName = new JLabel(TWWL.lStr[TWWL.OMEGA_NAME], JLabel.CENTER);
		tabName.setPreferredSize(new Dimension(90, 25));
		fixLabelFontSize(tabName, 85);
		slotPicker.setTabComponentAt(slotPicker.getTabCount() - 1, tabName);

		// Alt with the digits 1 to 9 and 0 selects tabs 0 to 9.
		slotPicker.setMnemonicAt(0, KeyEvent.VK_1);
		slotPicker.setMnemonicAt(1, KeyEvent.VK_2);
		slotPicker.setMnemonicAt(2, KeyEvent.VK_3);
		slotPicker.setMnemonicAt(3, KeyEvent.VK_4);
		slotPicker.setMnemonicAt(4, KeyEvent.VK_5);
		slotPicker.setMnemonicAt(5, KeyEvent.VK_6);
		slotPicker.setMnemonicAt(6, KeyEvent.VK_7);
		slotPicker.setMnemonicAt(7, KeyEvent.VK_8);
		slotPicker.setMnemonicAt(8, KeyEvent.VK_9);
		slotPicker.setMnemonicAt(9, KeyEvent.VK_0);

		// Keeps the tree and list sized to the tab pane whenever it resizes.
		slotPicker.addComponentListener(new ComponentListener() {
			@Override
			public void componentHidden(ComponentEvent arg0) {
			}

			@Override
			public void componentMoved(ComponentEvent arg0) {
			}

			@Override
			public void componentResized(ComponentEvent e) {
				resizeTreeAndList();
			}

			@Override
			public void componentShown(ComponentEvent arg0) {
			}
		});
	}

	/**
	 * Sizes each slot's list and tree to half the tab pane's width minus 54 pixels, and its height
	 * minus 165 pixels with the hints shown or 125 without. A 640 by 400 pane with hints gives 266
	 * by 235. Minimum, maximum, preferred and actual size all get the same value so the horizontal
	 * box in each tab can neither stretch nor shrink them.
	 */
	protected void resizeTreeAndList() {
		int i;

		for (i = 0; i < loadedTabs; i++) {
			if (showHelpLabels) {
				itemScroll[i].setMinimumSize(new Dimension(slotPicker.getWidth() / 2 - 54, slotPicker.getHeight() - 165));
			} else {
				itemScroll[i].setMinimumSize(new Dimension(slotPicker.getWidth() / 2 - 54, slotPicker.getHeight() - 125));
			}
			itemScroll[i].setMaximumSize(itemScroll[i].getMinimumSize());
			itemScroll[i].setPreferredSize(itemScroll[i].getMinimumSize());
			itemScroll[i].setSize(itemScroll[i].getMinimumSize());
			treeScroll[i].setMinimumSize(itemScroll[i].getMinimumSize());
			treeScroll[i].setMaximumSize(itemScroll[i].getMinimumSize());
			treeScroll[i].setPreferredSize(itemScroll[i].getMinimumSize());
			treeScroll[i].setSize(itemScroll[i].getMinimumSize());
		}
	}

	/**
	 * Builds the controls of slot loadedTabs in a grid: spinners and view buttons on row 0, two
	 * hints on rows 1 and 2, tree and list side by side on row 3, and the target and
	 * requested-item buttons on rows 4 to 6. The listeners are created per call but find their
	 * slot by comparing the event source with each slot's component, so each one works for the tab
	 * that fired it.
	 */
	protected void twwFillPanel(JPanel p, String tree) {
		JPanel sPanel;
		JLabel sLabel;
		JLabel hLabel;
		JButton btnTreeElement;
		ChangeListener sListener;
		ActionListener oListener;
		ActionListener rListener;
		MouseAdapter tListener;
		ActionListener aListener;
		GridBagConstraints gbc;

		// Re-applying the slot's own values copies them to every slot when sharing is on; with it
		// off the values are unchanged and fire nothing further.
		sListener = new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				int i;

				for (i = 0; i < loadedTabs; i++) {
					if (e.getSource() == sShards[i] ||
							e.getSource() == sThreads[i]) {
						setShardCount(i, ((SpinnerNumberModel) sShards[i].getModel()).getNumber().intValue());
						setThreadCount(i, ((SpinnerNumberModel) sThreads[i].getModel()).getNumber().intValue());

						// Recalculates before rebuilding the lists, the order used everywhere.
						refreshRequiredItemsList(i);
						populateItemLists(i);
						// Also runs when code sets spinner values, which is why loading and
						// resetting clear the flag afterwards.
						characterChanged = true;
						break;
					}
				}
			}
		};

		// Switches the slot to the obtained view; the MAGENTA set here is what populateItemLists
		// and resetDisplay later test to choose the list.
		oListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				int i;

				for (i = 0; i < loadedTabs; i++) {
					if (e.getSource() == btnShowObtained[i]) {
						btnShowRemaining[i].setFont(btnShowRemaining[i].getFont().deriveFont(Font.PLAIN));
						btnShowRemaining[i].setForeground(Color.BLACK);
						btnShowRemaining[i].setBorder(new LineBorder(Color.BLACK));
						btnShowObtained[i].setFont(btnShowObtained[i].getFont().deriveFont(Font.BOLD));
						btnShowObtained[i].setForeground(Color.MAGENTA);
						btnShowObtained[i].setBorder(new LineBorder(Color.MAGENTA));

						// Replaces the viewport's only child with the other list.
						itemScroll[i].getViewport().removeAll();
						itemScroll[i].getViewport().add(jlItemsObtained[i]);
						break;
					}
				}
			}
		};

		rListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				int i;

				for (i = 0; i < loadedTabs; i++) {
					if (e.getSource() == btnShowRemaining[i]) {
						btnShowRemaining[i].setFont(btnShowRemaining[i].getFont().deriveFont(Font.BOLD));
						btnShowRemaining[i].setForeground(Color.MAGENTA);
						btnShowRemaining[i].setBorder(new LineBorder(Color.MAGENTA));
						btnShowObtained[i].setFont(btnShowObtained[i].getFont().deriveFont(Font.PLAIN));
						btnShowObtained[i].setForeground(Color.BLACK);
						btnShowObtained[i].setBorder(new LineBorder(Color.BLACK));

						itemScroll[i].getViewport().removeAll();
						itemScroll[i].getViewport().add(jlItemsRemaining[i]);
						break;
					}
				}
			}
		};

		// Tree clicks act only on leaves. In picking mode the clicked ability fills the active
		// selector; otherwise a plain left click adds one item, shift-left crafts it first, and
		// right click or ctrl-left removes one.
		tListener = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				TreePath tp;
				int i;

				for (i = 0; i < loadedTabs; i++) {
					if (e.getSource() == itemTree[i]) {
						tp = itemTree[i].getPathForLocation(e.getX(), e.getY());
						// Click outside any row.
						if (tp == null) {
							return;
						}

						if (((DefaultMutableTreeNode)(tp.getLastPathComponent())).isLeaf() == true) {
							if (pickingTargetAbility == true || pickingRequestedAbility[0] == true || pickingRequestedAbility[1] == true) {
								itemTree[i].setSelectionPath(tp);
								// Only leaves whose grandparent is labelled as the abilities
								// category may be picked; anything else shows an error and leaves
								// picking on.
								if (((DefaultMutableTreeNode) tp.getLastPathComponent()).getParent().getParent().toString().equals(TWWL.lStr[TWWL.ABILITIES_CATEGORY_NAME])) {
									if (pickingTargetAbility == true) {
										// Looks the clicked label up in the slot's planning tree,
										// so the stored node carries costs and option sets.
										targetAbility[i] = itemData[i].locateIn(tp.getLastPathComponent().toString());
										btnTargetAbility[i].setText(targetAbility[i].toString());
										pickingTargetAbility = false;
										setActive(btnTargetAbility[i], false);
									} else if (pickingRequestedAbility[0] == true || pickingRequestedAbility[1] == true) {
										// An item already obtained is not accepted as a request,
										// but picking still ends.
										if (getObtainedItemList(i).locate(tp.getLastPathComponent().toString()) == -1) {
											// Picking the second selector while the first is empty
											// fills the first, keeping requests packed: with entry
											// 0 empty, a pick for entry 1 is stored in entry 0.
											if ((pickingRequestedAbility[1] == true && requestedItem[i][0] == null) || pickingRequestedAbility[0] == true) {
												requestedItem[i][0] = itemData[i].locateIn(tp.getLastPathComponent().toString());
												btnRequestedAbility[i][0].setText(requestedItem[i][0].toString());
											} else {
												requestedItem[i][1] = itemData[i].locateIn(tp.getLastPathComponent().toString());
												btnRequestedAbility[i][1].setText(requestedItem[i][1].toString());
											}
										}
										pickingRequestedAbility[0] = false;
										pickingRequestedAbility[1] = false;
										setActive(btnRequestedAbility[i][0], false);
										setActive(btnRequestedAbility[i][1], false);
									}

									// Reached after a target or request pick, including a declined
									// request.
									refreshRequiredItemsList(i);
									populateItemLists(i);
									characterChanged = true;
								} else {
									JOptionPane.showMessageDialog(null, TWWL.lStr[TWWL.NOT_ABILITY_ERROR]);
								}
							} else {
								if (e.getButton() == MouseEvent.BUTTON1 &&
										e.isControlDown() == false) {
									if (e.isShiftDown()) {
										// Crafting deducts costs and components first; the add
										// below then counts the crafted item once.
										craftItem(tp.getLastPathComponent().toString(), i);
									}

									addOrRemoveItems(tp.getLastPathComponent().toString(), 1, i);
								} else if (e.getButton() == MouseEvent.BUTTON3 ||
										(e.getButton() == MouseEvent.BUTTON1 && e.isControlDown() == true)) {
									itemTree[i].setSelectionPath(tp);
									addOrRemoveItems(tp.getLastPathComponent().toString(), -1, i);
								}
							}
						}
						break;
					}
				}
			}
		};

		// Selector buttons: shift-click clears the selector and recalculates; a plain click
		// toggles picking for it and cancels any other pick in the same slot, restoring that
		// button's saved text, so at most one picking flag is on.
		aListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				int i;

				for (i = 0; i < loadedTabs; i++) {
					if (e.getSource() == btnTargetAbility[i]) {
						if ((e.getModifiers() & ActionEvent.SHIFT_MASK) != 0) {
							targetAbility[i] = null;
							btnTargetAbility[i].setText(TWWL.lStr[TWWL.SEL_TARGET_ABILITY]);
							pickingTargetAbility = false;
							setActive(btnTargetAbility[i], false);
							refreshRequiredItemsList(i);
							populateItemLists(i);
							return;
						}
						pickingTargetAbility = !pickingTargetAbility;
						if (pickingTargetAbility) {
							// Saved so cancelling restores the previous choice's text.
							lastBtnTargetAbilityText = btnTargetAbility[i].getText();
							btnTargetAbility[i].setText(TWWL.lStr[TWWL.CLICK_ABILITY]);
						} else {
							btnTargetAbility[i].setText(lastBtnTargetAbilityText);
						}
						setActive(btnTargetAbility[i], pickingTargetAbility);

						if (pickingRequestedAbility[0]) {
							btnRequestedAbility[i][0].setText(lastBtnRequestedAbilityText[0]);
						}
						pickingRequestedAbility[0] = false;
						setActive(btnRequestedAbility[i][0], false);

						if (pickingRequestedAbility[1]) {
							btnRequestedAbility[i][1].setText(lastBtnRequestedAbilityText[1]);
						}
						pickingRequestedAbility[1] = false;
						setActive(btnRequestedAbility[i][1], false);
						break;
					} else if (e.getSource() == btnRequestedAbility[i][0]) {
						if  ((e.getModifiers() & ActionEvent.SHIFT_MASK) != 0) {
							requestedItem[i][0] = null;
							btnRequestedAbility[i][0].setText(TWWL.lStr[TWWL.SEL_REQUESTED_ABILITY]);
							pickingRequestedAbility[0] = false;
							setActive(btnRequestedAbility[i][0], false);
							// Clearing the first request moves the second into its place; clearing
							// the second needs no packing.
							packRequestedItems(i);
							refreshRequiredItemsList(i);
							populateItemLists(i);
							return;
						}
						pickingRequestedAbility[0] = !pickingRequestedAbility[0];
						if (pickingRequestedAbility[0]) {
							lastBtnRequestedAbilityText[0] = btnRequestedAbility[i][0].getText();
							btnRequestedAbility[i][0].setText(TWWL.lStr[TWWL.CLICK_ABILITY]);
						} else {
							btnRequestedAbility[i][0].setText(lastBtnRequestedAbilityText[0]);
						}
						setActive(btnRequestedAbility[i][0], pickingRequestedAbility[0]);

						if (pickingTargetAbility) {
							btnTargetAbility[i].setText(lastBtnTargetAbilityText);
						}
						pickingTargetAbility = false;
						setActive(btnTargetAbility[i], false);

						if (pickingRequestedAbility[1]) {
							btnRequestedAbility[i][1].setText(lastBtnRequestedAbilityText[1]);
						}
						pickingRequestedAbility[1] = false;
						setActive(btnRequestedAbility[i][1], false);
						break;
					} else if (e.getSource() == btnRequestedAbility[i][1]) {
						if  ((e.getModifiers() & ActionEvent.SHIFT_MASK) != 0) {
							requestedItem[i][1] = null;
							btnRequestedAbility[i][1].setText(TWWL.lStr[TWWL.SEL_REQUESTED_ABILITY]);
							pickingRequestedAbility[1] = false;
							setActive(btnRequestedAbility[i][1], false);
							refreshRequiredItemsList(i);
							populateItemLists(i);
							return;
						}
						pickingRequestedAbility[1] = !pickingRequestedAbility[1];
						if (pickingRequestedAbility[1]) {
							lastBtnRequestedAbilityText[1] = btnRequestedAbility[i][1].getText();
							btnRequestedAbility[i][1].setText(TWWL.lStr[TWWL.CLICK_ABILITY]);
						} else {
							btnRequestedAbility[i][1].setText(lastBtnRequestedAbilityText[1]);
						}
						setActive(btnRequestedAbility[i][1], pickingRequestedAbility[1]);

						if (pickingTargetAbility) {
							btnTargetAbility[i].setText(lastBtnTargetAbilityText);
						}
						pickingTargetAbility = false;
						setActive(btnTargetAbility[i], false);

						if (pickingRequestedAbility[0]) {
							btnRequestedAbility[i][0].setText(lastBtnRequestedAbilityText[0]);
						}
						pickingRequestedAbility[0] = false;
						setActive(btnRequestedAbility[i][0], false);
						break;
					}
				}
			}
		};

		p.setLayout(new GridBagLayout());
		gbc = new GridBagConstraints();

		sPanel = new JPanel();
		sLabel = new JLabel(TWWL.lStr[TWWL.SHARDS] + ": ");
		sPanel.add(sLabel);
		// Counts are limited to 0 through 9999 in steps of 1.
		sShards[loadedTabs] = new JSpinner(new SpinnerNumberModel(0, 0, 9999, 1));
		sShards[loadedTabs].addChangeListener(sListener);
		// Fits the label into half the width left after 310 pixels and two spinner widths, using
		// the frame width at construction, 640 from the constructor's setSize.
		fixLabelFontSize(sLabel, (this.getWidth() - 310 - sShards[loadedTabs].getPreferredSize().width * 2) / 2);
		sPanel.add(sShards[loadedTabs]);
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 0.25f;
		gbc.anchor = GridBagConstraints.LINE_START;
		p.add(sPanel, gbc);

		sPanel = new JPanel();
		sLabel = new JLabel(TWWL.lStr[TWWL.THREADS] + ": ");
		fixLabelFontSize(sLabel, (this.getWidth() - 310 - sShards[loadedTabs].getPreferredSize().width * 2) / 2);
		sPanel.add(sLabel);
		sThreads[loadedTabs] = new JSpinner(new SpinnerNumberModel(0, 0, 9999, 1));
		sThreads[loadedTabs].addChangeListener(sListener);
		sPanel.add(sThreads[loadedTabs]);
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.weightx = 0.25f;
		gbc.anchor = GridBagConstraints.LINE_START;
		p.add(sPanel, gbc);

		hLabel = new JLabel(TWWL.lStr[TWWL.CLICK_TO_OBTAIN] + " " + TWWL.lStr[TWWL.CLICK_TO_LOSE]);
		helpLabel[loadedTabs][0] = hLabel;
		gbc.gridwidth = 4;
		gbc.gridheight = 1;
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weightx = 1.0f;
		gbc.anchor = GridBagConstraints.LINE_START;
		p.add(hLabel, gbc);
		// Hint fonts shrink to fit the frame width less 120 pixels.
		fixLabelFontSize(hLabel, this.getWidth() - 120);

		hLabel = new JLabel(TWWL.lStr[TWWL.SHIFT_CLICK_TO_CRAFT]);
		helpLabel[loadedTabs][1] = hLabel;
		gbc.gridwidth = 4;
		gbc.gridheight = 1;
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.weightx = 1.0f;
		gbc.anchor = GridBagConstraints.LINE_START;
		p.add(hLabel, gbc);
		fixLabelFontSize(hLabel, this.getWidth() - 120);

		JPanel tl = new JPanel(false);
		tl.setLayout(new BoxLayout(tl, BoxLayout.X_AXIS));
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridwidth = 4;
		gbc.gridheight = 1;
		gbc.gridx = 0;
		gbc.gridy = 3;
		gbc.weightx = 1.0f;
		gbc.anchor = GridBagConstraints.CENTER;
		p.add(tl, gbc);

		// Two parallel roots filled from the same file: itemData holds the planning nodes,
		// rootnode the display nodes.
		itemData[loadedTabs] = new IncarnateTreeNode("All");
		DefaultMutableTreeNode rootnode = new DefaultMutableTreeNode("All");
		// On failure the display tree holds one error node and a message is shown, but the tab is
		// still built.
		if (!populateItemTree(tree, rootnode, itemData[loadedTabs])) {
			JOptionPane.showMessageDialog(this, TWWL.lStr[TWWL.LOAD_ERROR]);
		}
		itemTree[loadedTabs] = new JTree(rootnode);
		// Root hidden so categories appear as the top level, with handles to expand them.
		itemTree[loadedTabs].setRootVisible(false);
		itemTree[loadedTabs].setShowsRootHandles(true);
		itemTree[loadedTabs].getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		itemTree[loadedTabs].addMouseListener(tListener);
		treeScroll[loadedTabs] = new JScrollPane(itemTree[loadedTabs]);
		treeScroll[loadedTabs].setBorder(new CompoundBorder(new EmptyBorder(5,3,5,3), treeScroll[loadedTabs].getBorder()));
		tl.add(treeScroll[loadedTabs]);

		btnShowObtained[loadedTabs] = new JButton(TWWL.lStr[TWWL.OBTAINED]);
		btnShowObtained[loadedTabs].setPreferredSize(new Dimension(85, 25));
		btnShowObtained[loadedTabs].setMinimumSize(new Dimension(85, 25));
		btnShowObtained[loadedTabs].setMaximumSize(new Dimension(85, 25));
		btnShowObtained[loadedTabs].addActionListener(oListener);
		setActive(btnShowObtained[loadedTabs], false);
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.gridx = 2;
		gbc.gridy = 0;
		gbc.weightx = 0.15;
		gbc.anchor = GridBagConstraints.LINE_END;
		gbc.insets = new Insets(0, 0, 0, 0);
		p.add(btnShowObtained[loadedTabs], gbc);

		btnShowRemaining[loadedTabs] = new JButton(TWWL.lStr[TWWL.REMAINING]);
		btnShowRemaining[loadedTabs].setPreferredSize(new Dimension(85, 25));
		btnShowRemaining[loadedTabs].setMinimumSize(new Dimension(85, 25));
		btnShowRemaining[loadedTabs].setMaximumSize(new Dimension(85, 25));
		btnShowRemaining[loadedTabs].addActionListener(rListener);
		// The remaining view is the default, matching the list placed in itemScroll below.
		setActive(btnShowRemaining[loadedTabs], true);
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.gridx = 3;
		gbc.gridy = 0;
		gbc.weightx = 0.15;
		gbc.anchor = GridBagConstraints.LINE_START;
		p.add(btnShowRemaining[loadedTabs], gbc);

		// Points the static lookupNode at this slot's data root before list code runs;
		// refreshRequiredItemsList repoints it for each slot it recalculates.
		IncarnateTreeNode.lookupNode = itemData[loadedTabs];
		itemsObtained[loadedTabs] = new ItemList();
		// Populate runs first to create jlItemsRemaining for the scroll pane below; itemScroll is
		// still null here, so it stops before touching a viewport. The refresh after it finds no
		// target and leaves an empty remaining list.
		populateItemLists(loadedTabs);
		refreshRequiredItemsList(loadedTabs);

		itemScroll[loadedTabs] = new JScrollPane(jlItemsRemaining[loadedTabs]);
		itemScroll[loadedTabs].setBorder(new CompoundBorder(new EmptyBorder(5,3,5,3), itemScroll[loadedTabs].getBorder()));
		tl.add(itemScroll[loadedTabs]);

		// Target and first request labels sit right-aligned in the left half, beside their
		// buttons.
		sLabel = new JLabel(TWWL.lStr[TWWL.TARGET_ABILITY_LABEL]);
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(0, 0, 0, 5);
		gbc.gridwidth = 2;
		gbc.gridheight = 1;
		gbc.gridx = 0;
		gbc.gridy = 4;
		gbc.weightx = 0.5f;
		gbc.anchor = GridBagConstraints.LINE_END;
		p.add(sLabel, gbc);
		fixLabelFontSize(sLabel, this.getWidth() - 300);

		sLabel = new JLabel(TWWL.lStr[TWWL.DESIRED_ABILITY_LABEL]);
		gbc.gridx = 0;
		gbc.gridy = 5;
		p.add(sLabel, gbc);
		fixLabelFontSize(sLabel, this.getWidth() - 300);

		// All three selectors are 180 by 25 pixels; setActive fits their fonts to that width.
		btnTreeElement = new JButton(TWWL.lStr[TWWL.SEL_TARGET_ABILITY]);
		btnTreeElement.setPreferredSize(new Dimension(180, 25));
		btnTreeElement.setMinimumSize(new Dimension(180, 25));
		btnTreeElement.setMaximumSize(new Dimension(180, 25));
		btnTreeElement.addActionListener(aListener);
		btnTargetAbility[loadedTabs] = btnTreeElement;
		setActive(btnTargetAbility[loadedTabs], false);
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(5, 0, 5, 0);
		gbc.gridwidth = 2;
		gbc.gridheight = 1;
		gbc.gridx = 2;
		gbc.gridy = 4;
		gbc.weightx = 0.5f;
		gbc.anchor = GridBagConstraints.LINE_START;
		p.add(btnTargetAbility[loadedTabs], gbc);

		btnTreeElement = new JButton(TWWL.lStr[TWWL.SEL_REQUESTED_ABILITY]);
		btnTreeElement.setPreferredSize(new Dimension(180, 25));
		btnTreeElement.setMinimumSize(new Dimension(180, 25));
		btnTreeElement.setMaximumSize(new Dimension(180, 25));
		btnTreeElement.addActionListener(aListener);
		btnRequestedAbility[loadedTabs][0] = btnTreeElement;
		setActive(btnRequestedAbility[loadedTabs][0], false);
		gbc.gridx = 2;
		gbc.gridy = 5;
		gbc.insets = new Insets(0, 0, 0, 0);
		p.add(btnRequestedAbility[loadedTabs][0], gbc);

		btnTreeElement = new JButton(TWWL.lStr[TWWL.SEL_REQUESTED_ABILITY]);
		btnTreeElement.setPreferredSize(new Dimension(180, 25));
		btnTreeElement.setMinimumSize(new Dimension(180, 25));
		btnTreeElement.setMaximumSize(new Dimension(180, 25));
		btnTreeElement.addActionListener(aListener);
		btnRequestedAbility[loadedTabs][1] = btnTreeElement;
		setActive(btnRequestedAbility[loadedTabs][1], false);
		gbc.gridx = 2;
		gbc.gridy = 6;
		p.add(btnRequestedAbility[loadedTabs][1], gbc);
	}

	/**
	 * commitEdit turns text typed into a spinner's editor into its value, which fires the change
	 * listener; text that doesn't parse throws and is ignored, keeping the old value. Run before
	 * anything that reads counts or asks about unsaved changes.
	 */
	protected void validateSpinners() {
		int i;

		for (i = 0; i < loadedTabs; i++) {
			try {
				sShards[i].commitEdit();
			} catch (Exception e) {
			}

			try {
				sThreads[i].commitEdit();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Shrinks a label's font so its text, padded by 10 pixels, fits charWidth, never growing past
	 * FONT_SIZE. The new size is 12 times charWidth over the padded width: text 190 pixels wide
	 * given 100 pixels gives 12 * 100 / 200 = 6.
	 */
	protected void fixLabelFontSize(JLabel l, int charWidth) {
		int fontWidth;
		int newSize;

		fontWidth = l.getFontMetrics(l.getFont()).stringWidth(l.getText()) + 10;
		newSize = (int) (((float)FONT_SIZE) * charWidth / fontWidth);
		if (newSize > FONT_SIZE) {
			newSize = FONT_SIZE;
		}
		l.setFont(l.getFont().deriveFont((float)newSize));
	}

	/**
	 * Same fit for a button against its minimum width with 6 pixels of padding: a 180 pixel
	 * minimum and text 234 pixels wide give 12 * 180 / 240 = 9.
	 */
	protected void fixButtonFontSize(JButton b) {
		float fontWidth;
		int newSize;

		fontWidth = b.getFontMetrics(b.getFont()).stringWidth(b.getText()) + 6;
		newSize = (int) (((float)FONT_SIZE) * b.getMinimumSize().width / fontWidth);
		if (newSize > FONT_SIZE) {
			newSize = FONT_SIZE;
		}
		b.setFont(b.getFont().deriveFont((float)newSize));
	}

	/**
	 * Resets the font to FONT_SIZE before fitting so repeated calls measure from full size and
	 * don't keep shrinking.
	 */
	protected void setActive(JButton b, boolean isActive) {
		if (isActive) {
			b.setFont(b.getFont().deriveFont(Font.BOLD, FONT_SIZE));
			b.setForeground(Color.MAGENTA);
			b.setBorder(new LineBorder(Color.MAGENTA));
		} else {
			b.setFont(b.getFont().deriveFont(Font.PLAIN, FONT_SIZE));
			b.setForeground(Color.BLACK);
			b.setBorder(new LineBorder(Color.BLACK));
		}
		fixButtonFontSize(b);
	}

	/**
	 * Counts leading spaces only, not tabs; a line of nothing but spaces returns its length.
	 * populateItemTree uses this as the indentation level.
	 */
	public int countSpacesAtStart(String s) {
		int i;

		for (i = 0; i < s.length(); i++) {
			if (s.charAt(i) != ' ') {
				return i;
			}
		}

		return s.length();
	}

	/**
	 * Clears every loaded slot: counts, target, requests, both item lists and the list views.
	 * Lists are emptied in place, which also empties a shared list.
	 */
	protected void resetDisplay() {
		int i;
		String[] s = {TWWL.lStr[TWWL.NOTHING]};

		pickingTargetAbility = false;
		charName.setText("");

		for (i = 0; i < loadedTabs; i++) {
			// Setting spinners fires sListener, which recalculates and sets characterChanged; the
			// flag is cleared at the end.
			sShards[i].setValue(0);
			sThreads[i].setValue(0);
			targetAbility[i] = null;
			btnTargetAbility[i].setText(TWWL.lStr[TWWL.SEL_TARGET_ABILITY]);
			// pickingTargetAbility was just cleared, so the target buttons are drawn inactive.
			setActive(btnTargetAbility[i], pickingTargetAbility);
			requestedItem[i][0] = null;
			btnRequestedAbility[i][0].setText(TWWL.lStr[TWWL.SEL_REQUESTED_ABILITY]);
			setActive(btnRequestedAbility[i][0], pickingRequestedAbility[0]);
			requestedItem[i][1] = null;
			btnRequestedAbility[i][1].setText(TWWL.lStr[TWWL.SEL_REQUESTED_ABILITY]);
			setActive(btnRequestedAbility[i][1], pickingRequestedAbility[1]);

			// Null for slots whose lists were dropped while sharing.
			if (itemsObtained[i] != null) {
				itemsObtained[i].removeAll();
			}

			if (itemsRemaining[i] != null) {
				itemsRemaining[i].removeAll();
			}

			// Placeholder lists with one line, put into whichever view the slot's toggle shows.
			jlItemsObtained[i] = new JList(s);
			jlItemsRemaining[i] = new JList(s);

			itemScroll[i].getViewport().removeAll();
			if (btnShowObtained[i].getForeground() == Color.MAGENTA) {
				itemScroll[i].getViewport().add(jlItemsObtained[i]);
			} else {
				itemScroll[i].getViewport().add(jlItemsRemaining[i]);
			}
		}

		// Clearing the spinners above is no change of the character
		characterChanged = false;
	}

	/**
	 * Parses one indented tree file into the display tree and the planning tree. Indentation in
	 * spaces is the level; blank and '#' lines are skipped; a trailing '|' marks a header;
	 * colon-separated numbers give costs; a line with the choose-one label opens an exclusive
	 * option set. Lines at most one level below the latest header become display nodes, and items
	 * directly under a header become planning roots with a rarity from the header's name. Deeper
	 * lines become components of the current item, or options while a set is open. Returns false
	 * only when the file can't be opened.
	 */
	protected boolean populateItemTree(String treeFile, DefaultMutableTreeNode rootNode, IncarnateTreeNode rootData) {
		int         headerLevel;
		int         optionLevel;
		String      line;
		String      s;
		int         level;
		int         nextLevel;
		int			headerFlag;
		BufferedReader bf;
		DefaultMutableTreeNode[] nodeStack;
		IncarnateTreeNode[] dataStack;
		IncarnateTreeNode lastOption;

		try {
			bf = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream(treeFile)));
		} catch (Exception e) {
			// The error node is the only content the display tree gets.
			rootNode.add(new DefaultMutableTreeNode(treeFile + TWWL.lStr[TWWL.FAILED_TO_LOAD_NODE]));
			return false;
		}

		// headerLevel is the latest header's level, optionLevel that of the open option set,
		// nextLevel that of the previous item line; -1 means none.
		headerLevel = -1;
		optionLevel = -1;
		headerFlag = 0;
		nextLevel = 0;
		// Display nodes by level, and planning items by depth below the header; only index 0 of
		// dataStack is ever stored, holding the current item.
		nodeStack = new DefaultMutableTreeNode[MAX_TREE_NODE_LEVELS];
		dataStack = new IncarnateTreeNode[MAX_TREE_NODE_LEVELS];
		// Placeholder so option contents have a parent before any option is read.
		lastOption = new IncarnateTreeNode("Empty");

		while (true) {
			line = "";

			try {
				line = bf.readLine();
				if (line == null) {
					break;
				}
			} catch (Exception e) {
				break;
			}

			// Counted before trimming, so only spaces set the level.
			level = countSpacesAtStart(line);

			s = line.trim();

			if (s.equals("") || s.startsWith("#")) {
				continue;
			}

			IncarnateTreeNode sItem;
			// Built from the raw line; setUserObject below replaces that text with the cleaned
			// name.
			sItem = new IncarnateTreeNode(s);

			// The header marker is stripped before costs are parsed.
			if (s.endsWith("|")) {
				s = s.substring(0, s.length() - 1);
				headerFlag = 1;
			}
			else {
				headerFlag = 0;
			}

			// Costs follow the name as ":shards:shardBreakdown:threads:threadBreakdown"
			if (s.contains(":")) {
				// Worked example: Foo:10:2:20:4 has colons at 3, 6, 8 and 11, giving shardCost 10,
				// shardBreakdown 2, threadCost 20 and threadBreakdown 4. Absent colons fall back
				// to the string's length, so Foo:10 gives shardCost 10 and threadCost -1, while
				// the other parses fail and leave the breakdowns at their defaults.
				int colonIdx;
				int nextIdx;
				int otherIdx = -1;
				int lastIdx;

				colonIdx = s.indexOf(":");
				nextIdx = s.indexOf(":", colonIdx + 1);
				if (nextIdx == -1) {
					nextIdx = s.length();
				}
				otherIdx = s.indexOf(":", nextIdx + 1);
				if (otherIdx == -1) {
					sItem.threadCost = -1;
					otherIdx = s.length();
				}
				lastIdx = s.indexOf(":", otherIdx + 1);
				if (lastIdx == -1) {
					lastIdx = s.length();
				}

				try {
					sItem.shardCost = Integer.parseInt(s.substring(colonIdx + 1, nextIdx));
				} catch (Exception e) {
					// -1 marks the item as not buyable with shards; collectRequirements then sets
					// the slot's shard flag in cantCraft.
					sItem.shardCost = -1;
				}

				if (nextIdx != -1) {
					try {
						sItem.shardBreakdown = Integer.parseInt(s.substring(nextIdx + 1, otherIdx));
					} catch (Exception e) {
					}

					if (otherIdx != -1) {
						try {
							sItem.threadCost = Integer.parseInt(s.substring(otherIdx + 1, lastIdx));
						} catch (Exception e) {
							sItem.threadCost = -1;
						}

						if (lastIdx != -1) {
							try {
								sItem.threadBreakdown = Integer.parseInt(s.substring(lastIdx + 1, s.length()));
							} catch (Exception e) {
							}
						}
					}
				}

				// Only the name before the first colon is kept.
				s = s.substring(0, colonIdx);
			}

			// Translates a static ID into the display name; lines already holding a name pass
			// through.
			s = getItemNameFromStaticID(s);
			sItem.setUserObject(s);

			DefaultMutableTreeNode dmtn = new DefaultMutableTreeNode(s);

			// Compared after translation, so the marker must match the current language's
			// choose-one string.
			if (s.equals(TWWL.lStr[TWWL.CHOOSEONE])) {
				// Start of an exclusive option set; its options follow at deeper indentation.
				optionLevel = level;
				// Attaches the set to the current item, dataStack[0] when the marker sits two
				// levels below the header; marker lines don't update nextLevel.
				dataStack[level - headerLevel - 2].addExclusiveOptionSet(dmtn);
				lastOption = sItem;
			} else {
				if (level == 0) {
					// Top-level categories go straight under the display root and close any open
					// option set.
					rootNode.add(dmtn);
					optionLevel = -1;
				} else if (level <= nextLevel) {
					// Still inside an open set: one level below the marker adds an option, deeper
					// lines become contents of the latest option.
					if (optionLevel != -1 && optionLevel < level) {
						// Item should be child of previous, fall down.
						if (optionLevel == level - 1) {
							// This item belongs as an option in the current option set.
							dataStack[optionLevel - headerLevel - 2].addOption(sItem);
							lastOption = sItem;
						} else if (optionLevel < level - 1) {
							// This item belongs as a child of the most recent item in the
							// current option set.
							lastOption.add(sItem);
						}
					} else {
						if (optionLevel != -1) {
							// A line at or above the marker's level closes the set.
							optionLevel = -1;
						}
						// Only lines at most one level below the latest header are shown in the
						// tree, under the display node one level up.
						if (headerLevel >= level - 1) {
							nodeStack[level - 1].add(dmtn);
						}
						// Header lines get no planning node of their own.
						if (headerFlag == 0) {
							// An item directly under a header gets its rarity from the header
							// text, 0 to 3 for common to very rare, and becomes a planning root;
							// other header names leave the rarity at its default.
							if (level - 1 == headerLevel) {
								if (nodeStack[headerLevel].toString().equals(TWWL.lStr[TWWL.COMMON])) {
									sItem.rarity = 0;
								} else if (nodeStack[headerLevel].toString().equals(TWWL.lStr[TWWL.UNCOMMON])) {
									sItem.rarity = 1;
								} else if (nodeStack[headerLevel].toString().equals(TWWL.lStr[TWWL.RARE])) {
									sItem.rarity = 2;
								} else if (nodeStack[headerLevel].toString().equals(TWWL.lStr[TWWL.VERY_RARE])) {
									sItem.rarity = 3;
								}
								rootData.add(sItem);
							} else if (level - 1 > headerLevel) {
								// A deeper line becomes a component of the current item.
								dataStack[level - headerLevel - 2].add(dmtn);
							}
						}
					}
				} else if (level > nextLevel) {
					// A line deeper than the previous one follows the same rules, with the display
					// parent taken from the previous line's level.
					if (optionLevel != -1) {
						// Item should be child of previous
						if (optionLevel == level - 1) {
							// This item belongs as an option in the current option set.
							dataStack[optionLevel - headerLevel - 2].addOption(sItem);
							lastOption = sItem;
						} else if (optionLevel < level - 1) {
							// This item belongs as a child of the most recent item in the
							// current option set.
							lastOption.add(sItem);
						}
					} else {
						if (headerLevel >= level - 1) {
							// nextLevel is the previous line's level, whose display node is this
							// line's parent.
							nodeStack[nextLevel].add(dmtn);
						}
						if (headerFlag == 0) {
							if (level - 1 == headerLevel) {
								if (nodeStack[headerLevel].toString().equals(TWWL.lStr[TWWL.COMMON])) {
									sItem.rarity = 0;
								} else if (nodeStack[headerLevel].toString().equals(TWWL.lStr[TWWL.UNCOMMON])) {
									sItem.rarity = 1;
								} else if (nodeStack[headerLevel].toString().equals(TWWL.lStr[TWWL.RARE])) {
									sItem.rarity = 2;
								} else if (nodeStack[headerLevel].toString().equals(TWWL.lStr[TWWL.VERY_RARE])) {
									sItem.rarity = 3;
								}
								rootData.add(sItem);
							} else if (level - 1 > headerLevel) {
								dataStack[level - headerLevel - 2].add(dmtn);
							}
						}
					}
				}

				if (headerFlag == 0) {
					if (level - 1 == headerLevel) {
						// Remembers the item that following deeper lines belong to.
						dataStack[level - headerLevel - 1] = sItem;
					}
				}

				if (headerLevel >= level - 1) {
					// Only shown levels are kept as display parents.
					nodeStack[level] = dmtn;
				}

				if (headerFlag != 0) {
					// Updated after the line is placed, so a header is itself placed relative to
					// the previous header.
					headerLevel = level;
				}

				// Previous item line's level, compared against the next line's.
				nextLevel = level;
			}
		}

		try {
			bf.close();
		} catch (IOException e) {
		}

		return true;
	}

	/**
	 * Closes the first gap in a slot's requested items by shifting later entries down one and
	 * clearing the last, updating button texts; with two entries, [null, B] becomes [B, null].
	 * Only the first gap is closed per call.
	 */
	protected void packRequestedItems(int idx) {
		int i, j;

		for (i = 0; i < requestedItem[idx].length; i++) {
			if (requestedItem[idx][i] == null) {
				for (j = i + 1; j < requestedItem[idx].length; j++) {
					requestedItem[idx][j - 1] = requestedItem[idx][j];
					if (requestedItem[idx][j - 1] == null) {
						btnRequestedAbility[idx][j - 1].setText(TWWL.lStr[TWWL.SEL_REQUESTED_ABILITY]);
					} else {
						btnRequestedAbility[idx][j - 1].setText(requestedItem[idx][j - 1].toString());
					}
				}
				requestedItem[idx][requestedItem[idx].length - 1] = null;
				btnRequestedAbility[idx][requestedItem[idx].length - 1].setText(TWWL.lStr[TWWL.SEL_REQUESTED_ABILITY]);
				break;
			}
		}
	}

	/**
	 * Draws list rows with the background carried by ColoredString, white otherwise, and black
	 * text; because the background is always set, selected rows keep their colour instead of a
	 * selection highlight.
	 */
	protected class RarityCellRenderer implements ListCellRenderer {
		protected DefaultListCellRenderer defaultRenderer = new DefaultListCellRenderer();

		@Override
		public Component getListCellRendererComponent(JList list, Object value,
				int index, boolean isSelected, boolean cellHasFocus) {
			JLabel label;

			label = (JLabel) defaultRenderer.getListCellRendererComponent(list,
					value, index, isSelected, cellHasFocus);

			if (value instanceof ColoredString) {
				label.setBackground(((ColoredString) value).color);
			} else {
				label.setBackground(Color.WHITE);
			}
			label.setForeground(Color.BLACK);
			label.setOpaque(true);
			return label;
		}
	}

	/**
	 * A list entry pairing display text with a row colour; toString supplies the text the default
	 * renderer shows.
	 */
	protected class ColoredString {
		Color color;
		String string;

		public ColoredString(String s, Color c) {
			string = s;
			color = c;
		}

		public String toString() {
			return string;
		}
	}

	/**
	 * Depth-first search of a display subtree for the first node whose label equals item; null
	 * when none matches. Only display nodes are searched, so components not shown in the tree are
	 * never found.
	 */
	protected DefaultMutableTreeNode findNode(DefaultMutableTreeNode parentNode, String item) {
		Enumeration n;
		DefaultMutableTreeNode o;

		n = parentNode.depthFirstEnumeration();
		while (n.hasMoreElements()) {
			o = ((DefaultMutableTreeNode) n.nextElement());
			if (item.equals(o.toString())) {
				return o;
			}
		}

		return null;
	}

	/**
	 * Turns an item list into rows of count and name, coloured by where the name sits in the
	 * slot's display tree: the parent header's rarity picks white, (255,255,128), (255,192,128) or
	 * (255,128,255); an abilities grandparent overrides with (192,255,255); names starting with
	 * the breakdown label that are not in the tree are grey, and other unknown names white.
	 */
	protected JList convertToColoredList(ItemList items, int idx) {
		DefaultListModel lm;
		Color c;
		DefaultMutableTreeNode n, p, pp;
		int i;
		JList j;
		String s;

		lm = new DefaultListModel();

		for (i = 0; i < items.length; i++) {
			c = Color.WHITE;
			s = items.itemCount[i] + " " +
					items.item[i];

			// Get node
			n = findNode((DefaultMutableTreeNode)itemTree[idx].getModel().getRoot(), items.item[i]);

			if (n != null) {
				// Get parent node
				p = (DefaultMutableTreeNode) n.getParent();

				if (p != null) {
					if (p.toString().equals(TWWL.lStr[TWWL.COMMON])) {
						c = new Color(255, 255, 255);
					} else if (p.toString().equals(TWWL.lStr[TWWL.UNCOMMON])) {
						c = new Color(255, 255, 128);
					} else if (p.toString().equals(TWWL.lStr[TWWL.RARE])) {
						c = new Color(255, 192, 128);
					} else if (p.toString().equals(TWWL.lStr[TWWL.VERY_RARE])) {
						c = new Color(255, 128, 255);
					}

					// Get grandparent node
					pp = (DefaultMutableTreeNode) p.getParent();

					if (pp != null && pp.toString().equals(TWWL.lStr[TWWL.ABILITIES_CATEGORY_NAME])) {
						c = new Color(192, 255, 255);
					}
				}
			} else if (items.item[i].startsWith(TWWL.lStr[TWWL.BREAKDOWN])) {
				c = new Color(192, 192, 192);
			}

			lm.addElement(new ColoredString(s, c));
		}

		j = new JList(lm);
		j.setCellRenderer(incarnateCellRenderer);
		return j;
	}

	/**
	 * Adds count, which may be -1, to the slot's obtained list and stops with false when the list
	 * refuses the change. A request with the same name is cleared whether the item was added or
	 * removed, and the requests are repacked; with sharing on every slot is recalculated because
	 * they all read the same list.
	 */
	protected boolean addOrRemoveItems(String itemName, int count, int idx) {
		if (getObtainedItemList(idx).add(itemName, count) == false) {
			return false;
		}

		// Remove item from the list of requested items, if present
		int i;
		for (i = 0; i < requestedItem[idx].length; i++) {
			if (requestedItem[idx][i] != null) {
				if (itemName.equals(requestedItem[idx][i].toString())) {
					requestedItem[idx][i] = null;
					break;
				}
			}
		}

		packRequestedItems(idx);

		if (miShare.getState() == true) {
			int j;
			for (j = 0; j < loadedTabs; j++) {
				refreshRequiredItemsList(j);
				populateItemLists(j);
			}
		} else {
			refreshRequiredItemsList(idx);
			populateItemLists(idx);
		}

		characterChanged = true;
		return true;
	}

	/**
	 * Applies crafting one unit of itemName: deducts its shard and thread costs from the slot's
	 * counts, floored at 0, and uses up one of each owned direct component and of each owned
	 * component of the cheapest option in every option set. With 30 shards a cost of 20 leaves 10
	 * and a cost of 40 leaves 0; costs of 0 or -1 leave the counts alone.
	 */
	protected void craftItem(String itemName, int idx) {
		IncarnateTreeNode node;
		int cost;
		Enumeration e;
		String item;

		node = itemData[idx].locateIn(itemName);

		// Deduct shard cost
		cost = getShardCount(idx);
		if (node.shardCost > 0) {
			if (cost > node.shardCost) {
				cost = cost - node.shardCost;
			} else {
				cost = 0;
			}
			setShardCount(idx, cost);
		}

		// Deduct thread cost
		cost = getThreadCount(idx);
		if (node.threadCost > 0) {
			if (cost > node.threadCost) {
				cost = cost - node.threadCost;
			} else {
				cost = 0;
			}
			setThreadCount(idx, cost);
		}

		// Remove primaries from list
		e = node.children();

		while (e.hasMoreElements()) {
			item = e.nextElement().toString();
			int itemIdx;
			itemIdx = getObtainedItemList(idx).locate(item);
			if (itemIdx != -1) {
				// Removes one unit at the index just found.
				getObtainedItemList(idx).add(item, -1, itemIdx);
			}
		}

		// Remove mandatory option sets
		if (node.exclusiveOptionSets == null) {
			return;
		}

		int i, j;
		int leastComponents, components;
		IncarnateTreeNode optionNode;
		Enumeration childNodes;

		// For each mandatory option set...
		for (i = 0; i < node.exclusiveOptionSets.length; i++) {
			// Find the option with the fewest components still missing.
			leastComponents =  9999;
			optionNode = null;

			// Options are compared by how many of their components are not owned; ties keep the
			// earlier option because the test is strictly less, and options excluded by a force
			// setting are skipped.
			for (j = 0; j < node.exclusiveOptionSets[i].getChildCount(); j++) {
				IncarnateTreeNode tempOptionNode = (IncarnateTreeNode) node.exclusiveOptionSets[i].getChildAt(j);
				if (miForceAlpha.getState() == true && tempOptionNode.toString().equalsIgnoreCase("NonAlpha")) {
					continue;
				}
				if (miForceOther.getState() == true && tempOptionNode.toString().equalsIgnoreCase("Alpha")) {
					continue;
				}

				childNodes = tempOptionNode.children();
				components = 0;

				// Count the components in the option.
				while (childNodes.hasMoreElements()) {
					item = childNodes.nextElement().toString();

					if (getObtainedItemList(idx).locate(item) == -1) {
						components++;
					}
				}

				// Mark this as the option with the fewest components if it is.
				if (components < leastComponents) {
					leastComponents = components;
					optionNode = tempOptionNode;
				}
			}

			// If the option set does not turn up a valid component list,
			// then skip processing the node.
			// This will be the case if an Alpha/Other being forced is the
			// only one in an option set.
			if (optionNode == null) {
				continue;
			}

			// Once the option with the fewest components has been found,
			// remove all components from the main item list.
			childNodes = optionNode.children();
			// Only owned components are consumed; the rest are ignored.
			while (childNodes.hasMoreElements()) {
				item = childNodes.nextElement().toString();
				j = getObtainedItemList(idx).locate(item);
				if (j != -1) {
					getObtainedItemList(idx).add(item, -1, j);
				}
			}
		}
	}

	/**
	 * Flattens a requirement subtree into items: the node is inserted with count 1 at idx, then
	 * each planning child is inserted at the position where the list now holds this node. A node
	 * of a rarity the user doesn't craft is listed, but its components are not.
	 */
	protected void treeToList(ItemList items, IncarnateTreeNode root, int idx) {
		Enumeration e;
		DefaultMutableTreeNode child;

		items.insert(root.toString(), 1, idx);

		// Rarity -1 means no rarity; otherwise only expand rarities the user crafts.
		if (root.rarity != -1) {
			if (root.rarity == 0 && miCraftCommon.getState() == false ||
					root.rarity == 1 && miCraftUncommon.getState() == false ||
					root.rarity == 2 && miCraftRare.getState() == false ||
					root.rarity == 3 && miCraftVeryRare.getState() == false) {
				return;
			}
		}

		e = root.children();
		while (e.hasMoreElements()) {
			child = (DefaultMutableTreeNode) e.nextElement();
			// Only planning nodes are expanded; other tree nodes are skipped.
			if (child instanceof IncarnateTreeNode) {
				int parentIdx;
				parentIdx = items.locate(root.toString());
				treeToList(items, (IncarnateTreeNode) child, parentIdx);
			}
		}
	}

	/**
	 * Resolves the option sets gathered by collectRequirements. For each set it simulates every
	 * option on copies of the item list, costs, craft flags and request flags, recursing into sets
	 * the option contains, and picks the option reaching the most requested items, then the
	 * cheaper one. The chosen option's items move under the node owning the set, and its results
	 * are copied into the caller's arrays in place so the caller's references see them.
	 */
	protected void chooseOptions(int idx, ItemList list, IncarnateTreeNode rootNode, IncarnateTreeNode[] optionSetOwner, DefaultMutableTreeNode[] setArray, int[] setCount, int[] shardThreadCount, boolean[] incapableOfCrafting, boolean[] knownRequestedItems) {
		int i, j, k, r;
		IncarnateTreeNode n[];
		ItemList[] l;
		DefaultMutableTreeNode[][] setAddresses;
		IncarnateTreeNode[][] setOwnerAddresses;
		int[][] setAddressCount;
		int[][] st;
		boolean[][] cannotCraft;
		boolean[][] knownItems;
		int maxCount;
		int thisCount;
		int bestChoice;
		int thisCost, bestCost;

		// For each option set...
		for (i = 0; i < setCount[0]; i++) {
			bestChoice = 0;
			maxCount = 0;

			k = setArray[i].getChildCount();

			l = new ItemList[k];
			n = new IncarnateTreeNode[k];
			setAddresses = new DefaultMutableTreeNode[k][MAX_OPTION_SETS];
			setOwnerAddresses = new IncarnateTreeNode[k][MAX_OPTION_SETS];
			setAddressCount = new int[k][MAX_OPTION_SETS];

			st = new int[k][];
			cannotCraft = new boolean[k][];
			knownItems = new boolean[k][];

			// Simulate the purchase of each option in the set.
			for (j = 0; j < k; j++) {
				n[j] = ((IncarnateTreeNode) setArray[i].getChildAt(j)).clone();

				// An option excluded by a force setting is not simulated: its copies mark both
				// currencies uncraftable, so in a tie any simulated option replaces it, and its
				// item list stays null.
				if (miForceAlpha.getState() == true && n[j].toString().equalsIgnoreCase("NonAlpha")) {
					st[j] = shardThreadCount.clone();
					cannotCraft[j] = incapableOfCrafting.clone();
					cannotCraft[j][0] = true;
					cannotCraft[j][1] = true;
					continue;
				}
				if (miForceOther.getState() == true && n[j].toString().equalsIgnoreCase("Alpha")) {
					st[j] = shardThreadCount.clone();
					cannotCraft[j] = incapableOfCrafting.clone();
					cannotCraft[j][0] = true;
					cannotCraft[j][1] = true;
					continue;
				}

				// Each option starts from copies of the state so far, so options don't see each
				// other's consumption.
				l[j] = new ItemList(list);
				st[j] = shardThreadCount.clone();
				cannotCraft[j] = incapableOfCrafting.clone();
				knownItems[j] = knownRequestedItems.clone();
				collectRequirements(idx, l[j], n[j], setOwnerAddresses[j], setAddresses[j], setAddressCount[j], st[j], cannotCraft[j], knownItems[j]);
				// Recursion resolves option sets found inside this option.
				chooseOptions(idx, l[j], n[j], setOwnerAddresses[j], setAddresses[j], setAddressCount[j], st[j], cannotCraft[j], knownItems[j]);

				// Prefer the option that reaches the most requested items...
				thisCount = 0;
				for (r = 0; r < knownItems[j].length; r++) {
					if (knownItems[j][r]) {
						thisCount++;
					}
				}

				// Reaching more requests wins outright.
				if (thisCount > maxCount) {
					bestChoice = j;
					maxCount = thisCount;
				} else if (thisCount == maxCount) {
					// ...then the one with the lowest usable shard/thread cost.
					thisCost = 0;
					bestCost = 0;

					// Cost counts only currencies the option can craft, from the shard total at
					// index 0 and the thread total at index 2: 40 shards and 15 threads cost 55,
					// or 15 when shards are uncraftable.
					if (cannotCraft[j][0] == false) {
						thisCost += st[j][0];
					}

					if (cannotCraft[j][1] == false) {
						thisCost += st[j][2];
					}

					if (cannotCraft[bestChoice][0] == false) {
						bestCost += st[bestChoice][0];
					}

					if (cannotCraft[bestChoice][1] == false) {
						bestCost += st[bestChoice][2];
					}

					// In a tie, a best choice that can craft neither currency, such as a skipped
					// option, is replaced.
					if (thisCost < bestCost || (cannotCraft[bestChoice][0] == true && cannotCraft[bestChoice][1] == true)) {
						bestChoice = j;
						maxCount = thisCount;
					}
				}
			}

			// As in craftItem: no option is left when the forced Alpha/Other one is the only one in the set.
			if (l[bestChoice] == null) {
				continue;
			}

			IncarnateTreeNode left;
			left = n[bestChoice];

			// Move the chosen option's items under the node owning the option set.
			while (!left.isLeaf()) {
				// DefaultMutableTreeNode.add detaches the child from its old parent, so the loop
				// ends once every chosen item has moved to the owner.
				optionSetOwner[i].add((IncarnateTreeNode) left.getFirstChild());
			}

			// The list object is updated in place so the caller's reference holds the chosen
			// option's remaining items.
			list.length = l[bestChoice].length;
			list.item = l[bestChoice].item;
			list.itemCount = l[bestChoice].itemCount;
			// Copied element by element for the same reason.
			for (k = 0; k < shardThreadCount.length; k++) {
				shardThreadCount[k] = st[bestChoice][k];
			}
			for (k = 0; k < incapableOfCrafting.length; k++) {
				incapableOfCrafting[k] = cannotCraft[bestChoice][k];
			}
			for (k = 0; k < knownRequestedItems.length; k++) {
				knownRequestedItems[k] = knownItems[bestChoice][k];
			}
		}
	}

	/**
	 * Walks a cloned node's children, using up owned items and totalling what must still be
	 * obtained. Owned children are consumed from the list and removed from the clone, so what
	 * stays under the node is exactly what is missing. For a missing child it marks a matching
	 * request as reached, skips expanding rarities the user doesn't craft, recurses into children
	 * with components or option sets, and adds costs. Option sets met on the way are appended to
	 * setArray with their owner for chooseOptions.
	 */
	protected void collectRequirements(int idx, ItemList list, IncarnateTreeNode node, IncarnateTreeNode[] optionSetOwner, DefaultMutableTreeNode[] setArray, int[] setCount, int[] cost, boolean[] cannotCraft, boolean[] knownRequestedItems) {
		IncarnateTreeNode child;
		String item;
		int itemIdx;
		IncarnateTreeNode sub;
		int i, j;

		// Pull any option sets from the node being processed and take note of the number.
		if (node.exclusiveOptionSets != null) {
			for (i = 0; i < node.exclusiveOptionSets.length; i++) {
				// setCount is a one-element array so the count survives recursion; at most
				// MAX_OPTION_SETS sets fit.
				setArray[setCount[0]] = node.exclusiveOptionSets[i];
				optionSetOwner[setCount[0]] = node;
				setCount[0]++;
			}
		}

		for (i = 0; i < node.getChildCount(); i++) {
			child = (IncarnateTreeNode) node.getChildAt(i);

			item = child.toString();
			itemIdx = list.locate(item);

			if (itemIdx == -1) {
				// Mark a requested item as reached on this path.
				for (j = 0; j < knownRequestedItems.length; j++) {
					// Empty requests start as true, so requestedItem is only read for real
					// requests.
					if (knownRequestedItems[j] == false && requestedItem[idx][j].toString().equals(item)) {
						knownRequestedItems[j] = true;
						break;
					}
				}

				// Determine the item data (and recipe by default) for the specified item node.
				sub = itemData[idx].locateIn(item);

				// Skip the item if it's of a rarity that the user has chosen not to craft.
				if (sub.rarity != -1) {
					if (sub.rarity == 0 && miCraftCommon.getState() == false ||
							sub.rarity == 1 && miCraftUncommon.getState() == false ||
							sub.rarity == 2 && miCraftRare.getState() == false ||
							sub.rarity == 3 && miCraftVeryRare.getState() == false) {
						// Neither expanded nor costed: an item of an uncrafted rarity must be
						// obtained as it is.
						continue;
					}
				}

				// An item with components must be crafted: after its components are gathered, its
				// own cost also goes into the crafting-only totals at indexes 1 and 3.
				if (child.isLeaf() == false || child.exclusiveOptionSets != null) {
					collectRequirements(idx, list, child, optionSetOwner, setArray, setCount, cost, cannotCraft, knownRequestedItems);
					if (sub.shardCost != -1) {
						cost[1] += sub.shardCost;
					}
					if (sub.threadCost != -1) {
						cost[3] += sub.threadCost;
					}
				}

				// Every missing item's cost goes into the full totals at 0 and 2. Missing A
				// costing 10 shards, with missing leaf components B and C at 5 each, adds 20 to
				// index 0 and 10 to index 1.
				if (sub.shardCost != -1) {
					cost[0] += sub.shardCost;
				} else {
					// A cost of -1 means the item can't be bought with this currency, so the slot
					// is flagged unable to craft with it.
					cannotCraft[0] = true;
				}

				if (sub.threadCost != -1) {
					cost[2] += sub.threadCost;
				} else {
					cannotCraft[1] = true;
				}
			} else {
				// The item is already obtained: use it up and drop it from
				// the cloned tree, adjusting the index for the removed node.
				list.add(child.toString(), -1, itemIdx);
				node.remove(child);
				// Removing the child shifts the next one into index i, so i steps back to visit
				// it.
				i--;
			}
		}
	}

	/**
	 * Clears both craft flags of every loaded slot, then marks four slots as unable to craft with
	 * shards; refreshRequiredItemsList calls it before each calculation.
	 */
	protected void resetCantCraft() {
		// Initially set all characters to be able to craft threads and shards for all item trees.
		int i;
		for (i = 0; i < loadedTabs; i++) {
			cantCraft[i][0] = false;
			cantCraft[i][1] = false;
		}

		// Alter trees that have nodes that cannot be crafted
		cantCraft[judgeIdx][0] = true;
		cantCraft[interIdx][0] = true;
		cantCraft[destinyIdx][0] = true;
		cantCraft[loreIdx][0] = true;
	}

	/**
	 * Recomputes what slot idx still needs. The four totals start at minus the owned shards and
	 * threads, so a positive result is a shortfall and a negative one a surplus: owning 30 shards
	 * against needs of 50 leaves 20, against 25 leaves -5, listed as 5 spare. The work happens on
	 * a copy of the obtained list and a clone of the target. A target already owned gets a short
	 * summary instead.
	 */
	protected void refreshRequiredItemsList(int idx) {
		ItemList myItems = new ItemList(getObtainedItemList(idx));
		DefaultMutableTreeNode[] optionSets = new DefaultMutableTreeNode[MAX_OPTION_SETS];
		IncarnateTreeNode[] optionSetOwners = new IncarnateTreeNode[MAX_OPTION_SETS];
		int myShards;
		int myThreads;
		int[] setCount = new int[1];

		myShards = getShardCount(idx);
		remainingCost[idx][0] = -myShards;
		remainingCost[idx][1] = -myShards;
		myThreads = getThreadCount(idx);
		remainingCost[idx][2] = -myThreads;
		remainingCost[idx][3] = -myThreads;

		// Without a target there is nothing to plan; the remaining list is emptied.
		if (targetAbility[idx] == null) {
			itemsRemaining[idx] = new ItemList();
			return;
		}

		// Points the static lookup root at this slot before nodes are cloned and searched.
		IncarnateTreeNode.lookupNode = itemData[idx];

		IncarnateTreeNode left;
		boolean[] knownItems = new boolean[requestedItem[idx].length];
		resetCantCraft();

		// Empty requests count as reached so only real ones are searched for.
		for (int i = 0; i < knownItems.length; i++) {
			if (requestedItem[idx][i] == null) {
				knownItems[i] = true;
			}
		}

		left = targetAbility[idx].clone();

		// Only search when the target item hasn't been obtained yet.
		if (myItems.locate(left.toString()) == -1) {
			// The target is crafted too: count its own cost as collectRequirements counts a crafted item's.
			if (left.shardCost != -1) {
				remainingCost[idx][0] += left.shardCost;
				remainingCost[idx][1] += left.shardCost;
			}
			if (left.threadCost != -1) {
				remainingCost[idx][2] += left.threadCost;
				remainingCost[idx][3] += left.threadCost;
			}
			collectRequirements(idx, myItems, left, optionSetOwners, optionSets, setCount, remainingCost[idx], cantCraft[idx], knownItems);
			chooseOptions(idx, myItems, left, optionSetOwners, optionSets, setCount, remainingCost[idx], cantCraft[idx], knownItems);

			// List items that can be broken down and credit what they yield.
			itemsRemaining[idx] = new ItemList();
			// Leftover obtained items, those collectRequirements didn't consume, are credited at
			// their breakdown value times their count and listed with the breakdown prefix: 3
			// leftovers with a shard breakdown of 4 lower the shard totals by 12.
			if (miNoBreakdown.getState() == false) {
				for (int i = 0; i < myItems.length; i++) {
					IncarnateTreeNode n;
					n = itemData[idx].locateIn(myItems.item[i]);
					if (n != null) {
						int shardBreakdown = n.shardBreakdown;
						int threadBreakdown = n.threadBreakdown;

						if (shardBreakdown != 0) {
							remainingCost[idx][0] -= shardBreakdown * myItems.itemCount[i];
							remainingCost[idx][1] -= shardBreakdown * myItems.itemCount[i];
						}
						if (threadBreakdown != 0) {
							remainingCost[idx][2] -= threadBreakdown * myItems.itemCount[i];
							remainingCost[idx][3] -= threadBreakdown * myItems.itemCount[i];
						}

						if (shardBreakdown != 0 || threadBreakdown != 0) {
							itemsRemaining[idx].insert(TWWL.lStr[TWWL.BREAKDOWN] + myItems.item[i], myItems.itemCount[i], 0);
						}
					}
				}
			}

			// Each total goes in as a need when positive or as a spare amount when negative, and
			// zero adds nothing; indexes 3 and 1 are the crafting-only thread and shard totals, 2
			// and 0 the full ones.
			if (remainingCost[idx][3] > 0) {
				itemsRemaining[idx].insert(TWWL.lStr[TWWL.THREADS_MIN_CRAFTING], remainingCost[idx][3], 0);
			} else if (remainingCost[idx][3] < 0) {
				itemsRemaining[idx].insert(TWWL.lStr[TWWL.SPARE_THREADS_MIN_CRAFTING], Math.abs(remainingCost[idx][3]), 0);
			}
			if (remainingCost[idx][2] > 0) {
				itemsRemaining[idx].insert(TWWL.lStr[TWWL.THREADS], remainingCost[idx][2], 0);
			} else if (remainingCost[idx][2] < 0) {
				itemsRemaining[idx].insert(TWWL.lStr[TWWL.SPARE_THREADS], Math.abs(remainingCost[idx][2]), 0);
			}
			if (remainingCost[idx][1] > 0) {
				itemsRemaining[idx].insert(TWWL.lStr[TWWL.SHARDS_MIN_CRAFTING], remainingCost[idx][1], 0);
			} else if (remainingCost[idx][1] < 0) {
				itemsRemaining[idx].insert(TWWL.lStr[TWWL.SPARE_SHARDS_MIN_CRAFTING], Math.abs(remainingCost[idx][1]), 0);
			}
			if (remainingCost[idx][0] > 0) {
				itemsRemaining[idx].insert(TWWL.lStr[TWWL.SHARDS], remainingCost[idx][0], 0);
			} else if (remainingCost[idx][0] < 0) {
				itemsRemaining[idx].insert(TWWL.lStr[TWWL.SPARE_SHARDS], Math.abs(remainingCost[idx][0]), 0);
			}

			// The pruned target tree follows the cost lines.
			treeToList(itemsRemaining[idx], left, itemsRemaining[idx].length);
		}
		else {
			if (itemsRemaining[idx] != null) {
				itemsRemaining[idx].removeAll();
				itemsRemaining[idx].add(TWWL.lStr[TWWL.FINAL_OBTAINED], 1);
				itemsRemaining[idx].add(TWWL.lStr[TWWL.THREADS], remainingCost[idx][2]);
				itemsRemaining[idx].add(TWWL.lStr[TWWL.SHARDS], remainingCost[idx][0]);
			}
		}

		// Report requested items that no path reached.
		int r;
		for (r = 0; r < knownItems.length; r++) {
			if (knownItems[r] == false) {
				// Requests that no path reached are reported on standard output only.
				System.out.println("Did not find a path with requested item " + requestedItem[idx][r].toString());
			}
		}
	}

	/**
	 * Rebuilds both list views of slot idx, using a single placeholder line for an empty or absent
	 * list, and puts the one the toggle selects into the scroll pane. During twwFillPanel the
	 * scroll pane doesn't exist yet, so it only builds the lists.
	 */
	protected void populateItemLists(int idx) {
		String[] s;

		if (itemsObtained == null || getObtainedItemList(idx) == null || getObtainedItemList(idx).length == 0) {
			s = new String[1];
			s[0] = TWWL.lStr[TWWL.NOTHING];
			jlItemsObtained[idx] = new JList(s);
		}
		else {
			jlItemsObtained[idx] = convertToColoredList(getObtainedItemList(idx), idx);
		}
		jlItemsObtained[idx].setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		if (itemsRemaining == null || itemsRemaining[idx] == null || itemsRemaining[idx].length == 0) {
			s = new String[1];
			s[0] = TWWL.lStr[TWWL.NOTHING];
			jlItemsRemaining[idx] = new JList(s);
		}
		else {
			jlItemsRemaining[idx] = convertToColoredList(itemsRemaining[idx], idx);
		}
		jlItemsRemaining[idx].setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		if (itemScroll[idx] == null || itemScroll[idx].getViewport() == null) {
			return;
		}

		itemScroll[idx].getViewport().removeAll();
		if (btnShowObtained[idx].getForeground() == Color.MAGENTA) {
			itemScroll[idx].getViewport().add(jlItemsObtained[idx]);
		} else {
			itemScroll[idx].getViewport().add(jlItemsRemaining[idx]);
		}
	}

	/**
	 * Snapshots the six filled slots into a new IncarnateCharacterData through the share-aware
	 * getters and stores it. Returns false when stored and true only when the user abandons the
	 * duplicate-name prompt, in which case nothing is stored. A character with no index is
	 * appended after a check that keeps names unique; an existing one is overwritten in place.
	 */
	protected boolean saveCharacter() {
		IncarnateCharacterData data;

		data = new IncarnateCharacterData(this);

		String target = "";
		String requested1 = "";
		String requested2 = "";
		data.cdName = charName.getText();
		data.slotsShared = miShare.getState();

		if (targetAbility[alphaIdx] != null) {
			target = targetAbility[alphaIdx].toString();
		}
		if (requestedItem[alphaIdx][0] != null) {
			requested1 = requestedItem[alphaIdx][0].toString();
		}
		if (requestedItem[alphaIdx][1] != null) {
			requested2 = requestedItem[alphaIdx][1].toString();
		}
		// Alpha starts from empty strings; later slots reset each string because the variables are
		// reused.
		data.updateSlot(SlotIndex.ALPHA_SLOT, target, requested1, requested2, getShardCount(alphaIdx), getThreadCount(alphaIdx), getObtainedItemList(alphaIdx), itemsRemaining[alphaIdx]);

		if (targetAbility[judgeIdx] != null) {
			target = targetAbility[judgeIdx].toString();
		} else {
			target = "";
		}
		if (requestedItem[judgeIdx][0] != null) {
			requested1 = requestedItem[judgeIdx][0].toString();
		} else {
			requested1 = "";
		}
		if (requestedItem[judgeIdx][1] != null) {
			requested2 = requestedItem[judgeIdx][1].toString();
		} else {
			requested2 = "";
		}
		data.updateSlot(SlotIndex.JUDGEMENT_SLOT, target, requested1, requested2, getShardCount(judgeIdx), getThreadCount(judgeIdx), getObtainedItemList(judgeIdx), itemsRemaining[judgeIdx]);

		if (targetAbility[interIdx] != null) {
			target = targetAbility[interIdx].toString();
		} else {
			target = "";
		}
		if (requestedItem[interIdx][0] != null) {
			requested1 = requestedItem[interIdx][0].toString();
		} else {
			requested1 = "";
		}
		if (requestedItem[interIdx][1] != null) {
			requested2 = requestedItem[interIdx][1].toString();
		} else {
			requested2 = "";
		}
		data.updateSlot(SlotIndex.INTERFACE_SLOT, target, requested1, requested2, getShardCount(interIdx), getThreadCount(interIdx), getObtainedItemList(interIdx), itemsRemaining[interIdx]);

		if (targetAbility[loreIdx] != null) {
			target = targetAbility[loreIdx].toString();
		} else {
			target = "";
		}
		if (requestedItem[loreIdx][0] != null) {
			requested1 = requestedItem[loreIdx][0].toString();
		} else {
			requested1 = "";
		}
		if (requestedItem[loreIdx][1] != null) {
			requested2 = requestedItem[loreIdx][1].toString();
		} else {
			requested2 = "";
		}
		data.updateSlot(SlotIndex.LORE_SLOT, target, requested1, requested2, getShardCount(loreIdx), getThreadCount(loreIdx), getObtainedItemList(loreIdx), itemsRemaining[loreIdx]);

		if (targetAbility[destinyIdx] != null) {
			target = targetAbility[destinyIdx].toString();
		} else {
			target = "";
		}
		if (requestedItem[destinyIdx][0] != null) {
			requested1 = requestedItem[destinyIdx][0].toString();
		} else {
			requested1 = "";
		}
		if (requestedItem[destinyIdx][1] != null) {
			requested2 = requestedItem[destinyIdx][1].toString();
		} else {
			requested2 = "";
		}
		data.updateSlot(SlotIndex.DESTINY_SLOT, target, requested1, requested2, getShardCount(destinyIdx), getThreadCount(destinyIdx), getObtainedItemList(destinyIdx), itemsRemaining[destinyIdx]);

		if (targetAbility[hybridIdx] != null) {
			target = targetAbility[hybridIdx].toString();
		} else {
			target = "";
		}
		if (requestedItem[hybridIdx][0] != null) {
			requested1 = requestedItem[hybridIdx][0].toString();
		} else {
			requested1 = "";
		}
		if (requestedItem[hybridIdx][1] != null) {
			requested2 = requestedItem[hybridIdx][1].toString();
		} else {
			requested2 = "";
		}
		data.updateSlot(SlotIndex.HYBRID_SLOT, target, requested1, requested2, getShardCount(hybridIdx), getThreadCount(hybridIdx), getObtainedItemList(hybridIdx), itemsRemaining[hybridIdx]);

		if (currentCharacter == -1) {
			// Grows the array first if it is full, so index dbEntries exists.
			queryResizeDatabase();

			boolean rename = true;
			int i;
			// Repeats the whole scan after each rename, so the new name is also checked against
			// every entry.
			while (rename) {
				rename = false;

				for (i = 0; i < dbEntries; i++) {
					if (data.cdName.equals(charFromDb[i].cdName)) {
						String newName = (String) JOptionPane.showInputDialog(null, TWWL.lStr[TWWL.NAME_DUPLICATE],
								TWWL.lStr[TWWL.NAME_ERROR], JOptionPane.ERROR_MESSAGE,
								null, null, data.cdName);
						if (newName != null) {
							newName = newName.trim();
						}

						if (newName == null || newName.length() <= 0) {
							// Cancel or a blank name abandons the save.
							return true;
						}

						data.cdName = newName;
						charName.setText(newName);
						rename = true;
						break;
					}
				}
			}

			charFromDb[dbEntries] = data;
			currentCharacter = dbEntries;
			dbEntries++;
		} else {
			charFromDb[currentCharacter] = data;
		}

		// The character is stored but the file is not written, so the database is now marked
		// changed.
		characterChanged = false;
		dbChanged = true;

		return false;
	}

	/**
	 * Shows character idx, or with -1 lets the user pick one in a CharacterSelector. The selector
	 * gets the array and count wrapped in one-element arrays so it can replace them, and mod[0]
	 * reports that it did. A selector index of -1 cancels and -2 clears the display with no
	 * current character. Slots not included in the saved character are cleared.
	 */
	protected void loadCharacter(int idx) {
		int i;
		int[] db = new int[1];
		boolean[] mod = new boolean[1];
		mod[0] = false;

		// Offers to save the character being replaced first.
		if (querySaveChar() == false) {
			return;
		}

		if (miStraightSave.getState() == true) {
			saveDatabase(currentDb);
		}

		if (dbEntries == 0) {
			return;
		}

		if (idx == -1) {
			db[0] = dbEntries;
			IncarnateCharacterData[][] idcd = new IncarnateCharacterData[1][];
			idcd[0] = charFromDb;
			CharacterSelector cs = new CharacterSelector(idcd, db, mod);
			if (cs.charIdx == -1) {
				return;
			}

			if (mod[0] == true) {
				dbEntries = db[0];
				charFromDb = idcd[0];
				dbChanged = true;
			}

			if (cs.charIdx == -2) {
				resetDisplay();
				currentCharacter = -1;
				cs.dispose();
				return;
			}

			currentCharacter = cs.charIdx;
			cs.dispose();
		} else {
			currentCharacter = idx;
		}

		// Sharing is restored before the counts, so setShardCount writes them to every spinner
		// when it is on.
		miShare.setState(charFromDb[currentCharacter].slotsShared);
		charName.setText(charFromDb[currentCharacter].cdName);

		pickingTargetAbility = false;
		pickingRequestedAbility[0] = false;
		pickingRequestedAbility[1] = false;

		for (i = 0; i < loadedTabs; i++) {
			if (charFromDb[currentCharacter].slotIncluded[i] == true) {
				setShardCount(i, charFromDb[currentCharacter].cdSubcomponents[i][0]);
				setThreadCount(i, charFromDb[currentCharacter].cdSubcomponents[i][1]);
				itemsObtained[i] = new ItemList(charFromDb[currentCharacter].cdItemsObtained[i]);
				// Saved names are resolved back to planning nodes of this slot.
				targetAbility[i] = itemData[i].locateIn(charFromDb[currentCharacter].cdTargetAbility[i]);
				requestedItem[i][0] = itemData[i].locateIn(charFromDb[currentCharacter].cdRequestedItem[i][0]);
				requestedItem[i][1] = itemData[i].locateIn(charFromDb[currentCharacter].cdRequestedItem[i][1]);
			} else {
				setShardCount(i, 0);
				setThreadCount(i, 0);
				itemsObtained[i] = new ItemList();
				targetAbility[i] = null;
				requestedItem[i][0] = null;
				requestedItem[i][1] = null;
			}

			if (targetAbility[i] != null) {
				btnTargetAbility[i].setText(targetAbility[i].toString());
			} else {
				btnTargetAbility[i].setText(TWWL.lStr[TWWL.SEL_TARGET_ABILITY]);
			}
			setActive(btnTargetAbility[i], false);

			if (requestedItem[i][0] != null) {
				btnRequestedAbility[i][0].setText(requestedItem[i][0].toString());
			} else {
				btnRequestedAbility[i][0].setText(TWWL.lStr[TWWL.SEL_REQUESTED_ABILITY]);
			}
			setActive(btnRequestedAbility[i][0], false);

			if (requestedItem[i][1] != null) {
				btnRequestedAbility[i][1].setText(requestedItem[i][1].toString());
			} else {
				btnRequestedAbility[i][1].setText(TWWL.lStr[TWWL.SEL_REQUESTED_ABILITY]);
			}
			setActive(btnRequestedAbility[i][1], false);

			refreshRequiredItemsList(i);
			populateItemLists(i);
		}

		// Load shards and threads for alpha even if not included
		setShardCount(alphaIdx, charFromDb[currentCharacter].cdSubcomponents[SlotIndex.ALPHA_SLOT][0]);
		setThreadCount(alphaIdx, charFromDb[currentCharacter].cdSubcomponents[SlotIndex.ALPHA_SLOT][1]);

		// Spinner events during loading set the flag, but nothing differs from the stored entry.
		characterChanged = false;
	}

	/**
	 * With the always-save option on, a changed character is stored without asking; saveCharacter
	 * clears characterChanged on success, so querySaveChar then skips its prompt.
	 */
	protected void straightSaveChar() {
		if (characterChanged == false) {
			return;
		}

		if (miStraightSave.getState() == true) {
			saveCharacter();
		}
	}

	/**
	 * Returns false only when the user cancels or closes the prompt; Yes stores the character, No
	 * discards the changes, and an unchanged character passes straight through.
	 */
	protected boolean querySaveChar() {
		straightSaveChar();

		if (characterChanged == true) {
			int c;
			c = JOptionPane.showConfirmDialog(null, TWWL.lStr[TWWL.SAVE_CHAR_PROMPT],
					PROGRAM_NAME, JOptionPane.YES_NO_CANCEL_OPTION);

			if (c == JOptionPane.YES_OPTION) {
				saveCharacter();
			} else if (c != JOptionPane.NO_OPTION) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Writes every entry as its text form followed by a blank line, a row of 30 equals signs and
	 * another blank line, with CRLF endings, which loadDatabase splits on. It first offers to save
	 * the current character; without a filename it asks for one and adds .txt when absent.
	 * currentDb takes the name before writing, and dbChanged clears only when writing succeeds.
	 */
	protected void saveDatabase(String filename) {
		BufferedWriter bw = null;

		if (querySaveChar() == false) {
			return;
		}

		if (filename == null || filename.equals("")) {
			JFileChooser fc = new JFileChooser();
			fc.setFileFilter(new FileNameExtensionFilter(TWWL.lStr[TWWL.TEXT_FILES], "txt"));
			if (fc.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
				return;
			}
			filename = fc.getSelectedFile().getAbsolutePath();
			if (filename.endsWith(".txt") == false) {
				filename = filename + ".txt";
			}
		}

		currentDb = filename;

		try {
			bw = new BufferedWriter(new FileWriter(filename));

			for (int i = 0; i < dbEntries; i++) {
				bw.write(charFromDb[i].toString() + "\r\n" + "\r\n" + "==============================" + "\r\n" + "\r\n");
			}

			dbChanged = false;
		} catch (IOException e) {
			JOptionPane.showMessageDialog(this, TWWL.lStr[TWWL.FAIL_SAVE_DB] + e.toString() + ")");
		}

		// Close writer
		try { if (bw != null) bw.flush(); } catch (Exception e) {}
		try { if (bw != null) bw.close(); } catch (Exception e) {}
	}

	/**
	 * Same contract as querySaveChar for the database: false means cancel.
	 */
	protected boolean querySaveDb() {
		if (dbChanged == true) {
			int c;
			c = JOptionPane.showConfirmDialog(null, TWWL.lStr[TWWL.SAVE_DB_PROMPT],
					PROGRAM_NAME, JOptionPane.YES_NO_CANCEL_OPTION);

			if (c == JOptionPane.YES_OPTION) {
				saveDatabase(currentDb);
			} else if (c != JOptionPane.NO_OPTION) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Reads a database, closing an entry each time a line starts with 19 equals signs, so the
	 * 30-sign rows saveDatabase writes match; text after the last separator becomes no entry.
	 * Unsaved database changes are offered for saving first, and a failed open keeps the current
	 * database. Afterwards no character is current and the display is cleared.
	 */
	protected void loadDatabase(String filename) {
		BufferedReader bf = null;
		String buffer = "";
		String line = "";

		if (querySaveDb() == false) {
			return;
		}

		if (filename == null || filename.equals("")) {
			JFileChooser fc = new JFileChooser();
			fc.setFileFilter(new FileNameExtensionFilter(TWWL.lStr[TWWL.TEXT_FILES], "txt"));
			if (currentDb != null && currentDb.equals("") == false) {
				// Starts the chooser at the last database's location.
				fc.setCurrentDirectory(new File(currentDb));
			}
			if (fc.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
				return;
			}
			filename = fc.getSelectedFile().getAbsolutePath();
		}

		try {
			bf = new BufferedReader(new FileReader(filename));
		} catch (IOException e) {
			JOptionPane.showMessageDialog(this, TWWL.lStr[TWWL.FAIL_LOAD_DB] + e.toString());
			return;
		}

		dbEntries = 0;
		// Fresh storage of ten entries, grown by queryResizeDatabase as needed.
		charFromDb = new IncarnateCharacterData[10];

		while (true) {
			line = "";

			try {
				line = bf.readLine();
				if (line == null) {
					break;
				}
			} catch (Exception e) {
				break;
			}

			if (line.startsWith("===================")) {
				queryResizeDatabase();
				// The accumulated lines of one entry are parsed by IncarnateCharacterData.
				charFromDb[dbEntries] = new IncarnateCharacterData(this, buffer);
				dbEntries++;
				buffer = "";
				continue;
			}

			buffer = buffer + line + "\r\n";
		}

		try {
			bf.close();
		} catch (Exception e) {
		}

		dbChanged = false;
		currentDb = filename;
		resetDisplay();
		currentCharacter = -1;
	}

	/**
	 * Builds one "count x name" line per item, shard and thread counts first when non-zero, and
	 * hands the text to ClipText; clipboardToObtainedList reads the same form back.
	 */
	protected void copyObtained() {
		ClipText ct = new ClipText();
		String out = "";
		int i;
		ItemList ol = getObtainedItemList(lastTab);

		// A tab without content has no list.
		if (ol == null) {
			return;
		}

		if (getShardCount(lastTab) != 0) {
			out = out + getShardCount(lastTab) + " x " + TWWL.lStr[TWWL.INC_SHARD] + "\r\n";
		}
		if (getThreadCount(lastTab) != 0) {
			out = out + getThreadCount(lastTab) + " x " + TWWL.lStr[TWWL.INC_THREAD] + "\r\n";
		}

		for (i = 0; i < ol.length; i++) {
			out = out + ol.itemCount[i] + " x " + ol.item[i] + "\r\n";
		}

		ct.setText(out);
	}

	/**
	 * Lists the selected slot's remaining entries, cost lines included, in the same count x name
	 * form.
	 */
	protected void copyRemaining() {
		ClipText ct = new ClipText();
		String out = "";
		int i;

		if (itemsRemaining[lastTab] == null) {
			return;
		}

		for (i = 0; i < itemsRemaining[lastTab].length; i++) {
			out = out + itemsRemaining[lastTab].itemCount[i] + " x " + itemsRemaining[lastTab].item[i] + "\r\n";
		}

		ct.setText(out);
	}

	/**
	 * Replaces the selected slot's obtained items and counts with what ClipText's text describes.
	 * When the text contains "Incarnate", the first pass reads only lines after a line starting
	 * with it, until a blank line; if no line starts with it, a second pass reads every line. Text
	 * without it gets one pass over every line. Names not in the slot's planning tree and lines
	 * that fail to parse are skipped.
	 */
	protected void clipboardToObtainedList() {
		ClipText ct;
		String[] lines;
		String clip;
		String line;
		String item;
		int itemStart, itemCount, itemEnd;
		int xLoc;
		boolean space;
		boolean incarnateListActive;
		boolean numSearch, finished;
		int i;
		int lineIndex;

		ct = new ClipText();
		clip = ct.getText();

		// A tab without content takes no items.
		if (itemData[lastTab] == null) {
			return;
		}

		// Clear existing values
		getObtainedItemList(lastTab).removeAll();
		setShardCount(lastTab, 0);
		setThreadCount(lastTab, 0);

		incarnateListActive = false;
		numSearch = false;
		finished = false;

		if (clip.contains("Incarnate") == false) {
			numSearch = true;
		}

		while (finished == false) {
			// Watch for incarnate slot announcement, if searching
			lines = clip.split("\r\n|\r|\n");

			for (lineIndex = 0; lineIndex < lines.length; lineIndex++) {
				line = lines[lineIndex].trim();

				if (line.equals("")) {
					incarnateListActive = false;
				}

				else if (line.startsWith("Incarnate")) {
					incarnateListActive = true;
					finished = true;
				}

				else if (incarnateListActive == true || numSearch == true) {
					item = "";
					itemCount = 1;
					itemStart = 0;
					itemEnd = 0;
					space = false;
					// The count is the run of digits and commas nearest before the first 'x', and
					// the name is everything after that 'x'. For "1,250 x Widget" the backward
					// scan skips the space, collects 1,250 and yields 1250 items named Widget. A
					// line with no 'x' is read whole as a name with count 1.
					xLoc = line.indexOf('x');

					// read the value of the digit
					for (i = xLoc - 1; i >= 0; i--) {
						if (space == false) {
							if (line.charAt(i) == ',' ||
									(line.charAt(i) >= '0' && line.charAt(i) <= '9')) {
								space = true;
								itemEnd = i + 1;
							}
						} else {
							if (line.charAt(i) != ',' &&
									(line.charAt(i) < '0' || line.charAt(i) > '9')) {
								itemStart = i + 1;
								break;
							}
						}
					}

					try {
						item = line.substring(xLoc + 1, line.length()).trim();
						if (space == true) {
							itemCount = Integer.parseInt(line.substring(itemStart, itemEnd).replace(",", ""));
						}
						// Shard and thread lines set the spinners instead of adding items.
						if (item.equals(TWWL.lStr[TWWL.INC_SHARD])) {
							setShardCount(lastTab, itemCount);
						} else if (item.equals(TWWL.lStr[TWWL.INC_THREAD])) {
							setThreadCount(lastTab, itemCount);
						} else {
							if (itemData[lastTab].locateIn(item) != null) {
								getObtainedItemList(lastTab).add(item, itemCount);
							}
						}
					} catch (Exception e) {
					}
				}
			}

			// The second pass, when there is one, reads every line.
			if (numSearch == true) {
				finished = true;
			} else {
				numSearch = true;
			}
		}

		characterChanged = true;

		if (miShare.getState() == true) {
			for (i = 0; i < loadedTabs; i++) {
				refreshRequiredItemsList(i);
				populateItemLists(i);
			}
		} else {
			refreshRequiredItemsList(lastTab);
			populateItemLists(lastTab);
		}
	}

	/**
	 * Grows charFromDb by ten when it is full; callers run it before writing at index dbEntries.
	 */
	protected void queryResizeDatabase() {
		if (charFromDb.length == dbEntries) {
			IncarnateCharacterData[] icd;
			int i;

			icd = new IncarnateCharacterData[dbEntries + 10];
			for (i = 0; i < dbEntries; i++) {
				icd[i] = charFromDb[i];
			}

			charFromDb = icd;
		}
	}

	/**
	 * Reads only the language key of the ini file, before any language text is loaded: keys are
	 * trimmed and matched case-insensitively, lines without '=' are skipped, and fr, de and en
	 * also set the default locale. A file that can't be opened leaves the language as it was.
	 */
	public void loadLanguageConfiguration() {
		BufferedReader bf;
		String s = "";
		String item = "";
		String value = "";
		int eqIdx;

		try {
			bf = new BufferedReader(new FileReader(PROGRAM_DIRECTORY + TWW_CONFIG_FILE));
		} catch (Exception e) {
			return;
		}

		while (true) {
			item = "";
			s = "";
			value = "";

			try {
				s = bf.readLine();
				if (s == null) {
					break;
				}
			} catch (Exception e) {
				break;
			}

			eqIdx = s.indexOf('=');
			if (eqIdx == -1) {
				continue;
			}

			item = s.substring(0, eqIdx).trim().toLowerCase();

			if (item.equals("language")) {
				try {
					value = s.substring(eqIdx + 1, s.length()).trim();
					TWWL.LANGUAGE = value;
					if (value.equals("fr")) {
						Locale.setDefault(Locale.FRENCH);
					} else if (value.equals("de")) {
						Locale.setDefault(Locale.GERMAN);
					} else if (value.equals("en")) {
						Locale.setDefault(Locale.ENGLISH);
					}
				} catch (Exception e) {
				}
			}
		}

		// Close reader
		try { if (bf != null) bf.close(); } catch (Exception e) {}
	}

	/**
	 * Applies the ini settings after the window is built: the craft options default to on, and
	 * each key takes effect as it is read. LastDatabase loads a database at once and LastCharacter
	 * searches the entries loaded so far, so the database line must come first, as
	 * saveConfiguration writes it. Boolean values other than true, ignoring case, read as false;
	 * an unreadable file keeps the defaults.
	 */
	public void loadConfiguration() {
		BufferedReader bf;
		String s = "";
		String item = "";
		String value = "";
		int eqIdx;

		miCraftCommon.setState(true);
		miCraftUncommon.setState(true);
		miCraftRare.setState(true);
		miCraftVeryRare.setState(true);

		try {
			bf = new BufferedReader(new FileReader(PROGRAM_DIRECTORY + TWW_CONFIG_FILE));

			while (true) {
				item = "";
				s = "";
				value = "";

				try {
					s = bf.readLine();
					if (s == null) {
						break;
					}
				} catch (Exception e) {
					break;
				}

				eqIdx = s.indexOf('=');
				if (eqIdx == -1) {
					continue;
				}

				item = s.substring(0, eqIdx).trim().toLowerCase();

				if (item.equals("lastdatabase")) {
					value = s.substring(eqIdx + 1, s.length()).trim();
					loadDatabase(value);
				} else if (item.equals("lastcharacter")) {
					int i;

					value = s.substring(eqIdx + 1, s.length()).trim();
					for (i = 0; i < dbEntries; i++) {
						if (charFromDb[i].cdName.equals(value)) {
							loadCharacter(i);
							break;
						}
					}
				} else if (item.equals("nobreakdowns")) {
					try {
						value = s.substring(eqIdx + 1, s.length()).trim();
						miNoBreakdown.setState(Boolean.parseBoolean(value));
					} catch (Exception e) {
					}
				} else if (item.equals("craftcommon")) {
					try {
						value = s.substring(eqIdx + 1, s.length()).trim();
						miCraftCommon.setState(Boolean.parseBoolean(value));
					} catch (Exception e) {
					}
				} else if (item.equals("craftuncommon")) {
					try {
						value = s.substring(eqIdx + 1, s.length()).trim();
						miCraftUncommon.setState(Boolean.parseBoolean(value));
					} catch (Exception e) {
					}
				} else if (item.equals("craftrare")) {
					try {
						value = s.substring(eqIdx + 1, s.length()).trim();
						miCraftRare.setState(Boolean.parseBoolean(value));
					} catch (Exception e) {
					}
				} else if (item.equals("craftveryrare")) {
					try {
						value = s.substring(eqIdx + 1, s.length()).trim();
						miCraftVeryRare.setState(Boolean.parseBoolean(value));
					} catch (Exception e) {
					}
				} else if (item.equals("alwayssavetofile")) {
					try {
						value = s.substring(eqIdx + 1, s.length()).trim();
						miStraightSave.setState(Boolean.parseBoolean(value));
					} catch (Exception e) {
					}
				} else if (item.equals("forcealpha")) {
					try {
						value = s.substring(eqIdx + 1, s.length()).trim();
						miForceAlpha.setState(Boolean.parseBoolean(value));
					} catch (Exception e) {
					}
				} else if (item.equals("forceother")) {
					try {
						value = s.substring(eqIdx + 1, s.length()).trim();
						miForceOther.setState(Boolean.parseBoolean(value));
					} catch (Exception e) {
					}
				} else if (item.equals("slotsshare")) {
					try {
						value = s.substring(eqIdx + 1, s.length()).trim();
						miShare.setState(Boolean.parseBoolean(value));
					} catch (Exception e) {
					}
				}
			}

			// Close reader
			bf.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Writes the settings that loadConfiguration and loadLanguageConfiguration read, one Key=value
	 * per line with CRLF; keys are written in mixed case and lowered when read. Write errors are
	 * ignored.
	 */
	public void saveConfiguration() {
		BufferedWriter bw = null;

		try {
			bw = new BufferedWriter(new FileWriter(PROGRAM_DIRECTORY + TWW_CONFIG_FILE));

			bw.write("Language=" + TWWL.LANGUAGE + "\r\n");
			bw.write("CraftCommon=" + miCraftCommon.getState() + "\r\n");
			bw.write("CraftUncommon=" + miCraftUncommon.getState() + "\r\n");
			bw.write("CraftRare=" + miCraftRare.getState() + "\r\n");
			bw.write("CraftVeryRare=" + miCraftVeryRare.getState() + "\r\n");
			bw.write("AlwaysSaveToFile=" + miStraightSave.getState() + "\r\n");
			bw.write("NoBreakdowns=" + miNoBreakdown.getState() + "\r\n");
			bw.write("ForceAlpha=" + miForceAlpha.getState() + "\r\n");
			bw.write("ForceOther=" + miForceOther.getState() + "\r\n");
			bw.write("SlotsShare=" + miShare.getState() + "\r\n");
			if (currentDb != null && currentDb.equals("") == false) {
				bw.write("LastDatabase=" + currentDb + "\r\n");
			}
			// The character is remembered by name, and loading picks the first entry with that
			// name.
			if (currentCharacter != -1) {
				bw.write("LastCharacter=" + charFromDb[currentCharacter].cdName + "\r\n");
			}
		} catch (IOException e) {
		}

		// Close streams
		try { if (bw != null) bw.flush(); } catch (Exception e) {}
		try { if (bw != null) bw.close(); } catch (Exception e) {}
	}

	/**
	 * Reads up to 64 bytes from UPDATE_URL and takes the version between the first character and
	 * the first ';': a reply starting "*1.0.5;" gives 1.0.5. Any version different from
	 * TWW_VERSION prompts to open the program page; failures such as no connection or no ';' are
	 * ignored.
	 */
	public void checkForUpdates() {
		// Automatic update check
		try {
			BufferedInputStream dis = new BufferedInputStream(new URL(UPDATE_URL).openStream());
			byte[] b = new byte[64];
			String info = "";
			String ver = "";

			dis.read(b, 0, 64);
			// Bytes the read didn't fill stay zero and are decoded too, but only the text before
			// the ';' is used.
			info = new String(b, "UTF-8");
			ver = info.substring(1, info.indexOf(';'));
			if (ver.equals(TWW_VERSION) == false) {
				if (JOptionPane.showConfirmDialog(this, TWWL.lStr[TWWL.UPDATE_AVAILABLE] + ver + TWWL.lStr[TWWL.UPDATE_PROMPT],
						PROGRAM_NAME, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
					Desktop desktop = null;
					if (Desktop.isDesktopSupported()) {
						desktop = Desktop.getDesktop();

						if (desktop.isSupported(Desktop.Action.BROWSE)) {
							try {
								desktop.browse(new URI(PROGRAM_URL));
							} catch (Exception e) {
							}
						}
					}
				}
			}
			dis.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Replaces every UIManager default whose key ends in .font with the same face and style at
	 * FONT_SIZE; it must run before components are created to affect them.
	 */
	private static void setDefaultFonts() {
		Hashtable h = UIManager.getDefaults();
		Enumeration keys = h.keys();
		while (keys.hasMoreElements()) {
			Object key = keys.nextElement();
			if (key instanceof String && ((String)key).endsWith(".font"))
			{
				FontUIResource fnt = (FontUIResource)UIManager.get(key);
				h.put(key, new FontUIResource(fnt.getFontName(), fnt.getStyle(), FONT_SIZE));
			}
		}
	}

	/**
	 * Builds the window in dependency order: arrays and defaults, frame listeners, program
	 * directory, language, item names, menus, tabs, layout, then saved configuration, and finally
	 * shows the window and checks for updates. A failed language load disposes the window and
	 * returns before anything else is built.
	 */
	public TitanWaterworksWindow() {
		JPanel pc;
		JPanel pd;
		Dimension d;

		itemData = new IncarnateTreeNode[INCARNATE_SLOTS];
		itemsObtained = new ItemList[INCARNATE_SLOTS];
		itemsRemaining = new ItemList[INCARNATE_SLOTS];
		targetAbility = new IncarnateTreeNode[INCARNATE_SLOTS];
		requestedItem = new IncarnateTreeNode[INCARNATE_SLOTS][2];
		// Room for 20 characters until a database load replaces it with room for ten.
		charFromDb = new IncarnateCharacterData[20];

		sShards = new JSpinner[INCARNATE_SLOTS];
		sThreads = new JSpinner[INCARNATE_SLOTS];
		itemTree = new JTree[INCARNATE_SLOTS];
		btnShowObtained = new JButton[INCARNATE_SLOTS];
		btnShowRemaining = new JButton[INCARNATE_SLOTS];
		jlItemsObtained = new JList[INCARNATE_SLOTS];
		jlItemsRemaining = new JList[INCARNATE_SLOTS];
		itemScroll = new JScrollPane[INCARNATE_SLOTS];
		treeScroll = new JScrollPane[INCARNATE_SLOTS];
		remainingCost = new int[INCARNATE_SLOTS][4];
		cantCraft = new boolean[INCARNATE_SLOTS][2];
		btnTargetAbility = new JButton[INCARNATE_SLOTS];
		btnRequestedAbility = new JButton[INCARNATE_SLOTS][2];
		helpLabel = new JLabel[INCARNATE_SLOTS][2];
		charName = new JTextField();
		pickingRequestedAbility = new boolean[2];
		lastBtnRequestedAbilityText = new String[2];

		dbEntries = 0;
		currentCharacter = -1;
		itemNamesLoaded = 0;
		languageIndex = 0;
		loadedTabs = 0;
		// -1 until the tab pane first reports a selection.
		lastTab = -1;

		pickingTargetAbility = false;
		characterChanged = false;
		dbChanged = false;
		lastBtnTargetAbilityText = "";
		lastBtnRequestedAbilityText[0] = "";
		lastBtnRequestedAbilityText[1] = "";

		this.setSize(640, 480);
		// Closing is left to windowClosing, which can veto it when a save prompt is cancelled.
		this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		setDefaultFonts();

		this.addWindowListener(new WindowListener() {
			@Override
			public void windowOpened(WindowEvent e) {
			}

			@Override
			public void windowIconified(WindowEvent e) {
			}

			@Override
			public void windowDeiconified(WindowEvent e) {
			}

			@Override
			public void windowDeactivated(WindowEvent e) {
			}

			@Override
			public void windowClosing(WindowEvent e) {
				// Same sequence as the Exit menu item.
				validateSpinners();
				if (querySaveChar() == false) {
					return;
				}
				if (querySaveDb() == false) {
					return;
				}
				saveConfiguration();
				thisTWW.dispose();
			}

			@Override
			public void windowClosed(WindowEvent e) {
			}

			@Override
			public void windowActivated(WindowEvent e) {
			}
		});

		this.addComponentListener(new ComponentListener() {
			// Set before the listener's own setSize so the resize event that call causes is
			// skipped once.
			private boolean noResize = false;

			@Override
			public void componentHidden(ComponentEvent arg0) {
			}

			@Override
			public void componentMoved(ComponentEvent arg0) {
			}

			@Override
			public void componentResized(ComponentEvent arg0) {
				// Enforce a minimum window size; skip the event caused by our own resize.
				if (noResize) {
					noResize = false;
				}
				else if (thisTWW.getWidth() < 600 && thisTWW.getHeight() < 460) {
					noResize = true;
					thisTWW.setSize(new Dimension(600 + thisTWW.getInsets().left + thisTWW.getInsets().right, 460 + thisTWW.getInsets().top + thisTWW.getInsets().bottom));
					thisTWW.validate();
				}
				else if (thisTWW.getWidth() < 600) {
					noResize = true;
					thisTWW.setSize(new Dimension(600 + thisTWW.getInsets().left + thisTWW.getInsets().right, thisTWW.getHeight()));
					thisTWW.validate();
				}
				else if (thisTWW.getHeight() < 460) {
					noResize = true;
					thisTWW.setSize(new Dimension(thisTWW.getWidth(), 460 + thisTWW.getInsets().top + thisTWW.getInsets().bottom));
					thisTWW.validate();
				}
			}

			@Override
			public void componentShown(ComponentEvent arg0) {
			}
		});

		// Determine the program's root working directory
		try {
			// URL of a class resource named TitanWaterworks.class; inside a jar it reads like
			// jar:file:/dir/app.jar!/TitanWaterworks.class, and cutting the prefix and the part
			// from '!' leaves file:/dir/app.jar.
			PROGRAM_DIRECTORY = getClass().getClassLoader().getResource("TitanWaterworks.class").toExternalForm();
			if (PROGRAM_DIRECTORY.startsWith("jar:")) {
				PROGRAM_DIRECTORY = PROGRAM_DIRECTORY.substring(4, PROGRAM_DIRECTORY.lastIndexOf('!'));
			}
			// The parent folder plus a separator, e.g. /dir/ on Unix; any failure leaves it empty
			// so files are opened relative to the working directory.
			PROGRAM_DIRECTORY = new File(new URI(PROGRAM_DIRECTORY)).getParent() + File.separator;
		} catch (Exception e) {
			PROGRAM_DIRECTORY = "";
		}

		// JTextField fires its action on Enter, so only Enter in the name field marks a change.
		ActionListener aUpdateCharacterChangedFlag = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				characterChanged = true;
			}
		};

		// Unsupported languages fall back to en before the ini file can override the choice.
		if (!TWWL.LANGUAGE.equals("en") && !TWWL.LANGUAGE.equals("fr") && !TWWL.LANGUAGE.equals("de")) {
			TWWL.LANGUAGE = "en";
		}
		this.loadLanguageConfiguration();
		// All display text comes from this file, so nothing else is built when it fails to load.
		if (TWWL.loadLanguageFile(getClass().getResourceAsStream(LANGUAGE_FILE + TWWL.LANGUAGE + ".txt")) == false) {
			JOptionPane.showMessageDialog(this,
					"There was an error with loading the language file. Please re-download the program.\n" +
					"Il y avait une erreur avec le chargement du fichier de langue. S'il vous pla\u00eet re-t\u00e9l\u00e9charger le programme.\n" +
					"Es gab einen Fehler beim Laden der Sprachdatei. Bitte wiederholen Sie das Programm.",
					"Fatal Error / Erreur Fatale / Fataler Fehler",
					JOptionPane.ERROR_MESSAGE);
			this.dispose();
			return;
		}
		this.setTitle(PROGRAM_NAME + " v" + TWW_VERSION + " (" + TWW_DATE + ")");
		// Item names must load before makeTabs, because tree loading translates static IDs through
		// them.
		this.loadItemNameFile();

		// Menus come before tabs, since building a tab runs list code that reads the menu check
		// boxes.
		makeMenus();

		charName.setMinimumSize(new Dimension(140, 20));
		charName.setMaximumSize(new Dimension(140, 20));
		charName.setPreferredSize(new Dimension(140, 20));
		charName.setFont(charName.getFont().deriveFont((float)FONT_SIZE));
		charName.addActionListener(aUpdateCharacterChangedFlag);

		// Sets the craft flags before any tab exists.
		resetCantCraft();
		makeTabs();

		pd = new JPanel(new BorderLayout());
			pc = new JPanel();
			pc.setLayout(new BoxLayout(pc, BoxLayout.X_AXIS));
			pc.add(new JLabel(TWWL.lStr[TWWL.CHAR_NAME_LABEL]));
			pc.add(charName);
			pc.add(Box.createHorizontalGlue());

		pd.add(pc, BorderLayout.PAGE_START);
		pd.add(slotPicker, BorderLayout.CENTER);

		this.add(twwMenu, BorderLayout.PAGE_START);
		this.add(pd, BorderLayout.CENTER);

		d = Toolkit.getDefaultToolkit().getScreenSize();
		this.setLocation((d.width - this.getWidth()) / 2, (d.height - this.getHeight()) / 2);
		// Configuration loads after the tabs, because it may load a database and character into
		// them.
		loadConfiguration();

		this.setVisible(true);

		// Runs synchronously on the constructing thread, so the constructor can wait on the
		// network before returning.
		checkForUpdates();
	}
}
