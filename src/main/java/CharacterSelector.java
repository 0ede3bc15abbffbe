/*
 * A modal dialog that lists the names of the first count[0] characters in chars[0], lets the user
 * select or delete one, and reports the outcome in charIdx. The constructor builds the list and
 * buttons and then shows the dialog. Because the dialog is application-modal, setVisible blocks
 * until it is disposed, so a caller reads charIdx once the constructor returns. The arrays belong
 * to the caller, so a delete that shifts chars[0], lowers count[0] and sets modified[0] is seen by
 * the caller directly.
 */
import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class CharacterSelector extends JDialog {
	// The chosen character; -1 = cancelled, -2 = cancelled after a delete
	public int charIdx;
	/**
	 * Only element 0 of chars, count and modified is read or written here.
	 */
	protected IncarnateCharacterData[][] chars;
	protected int[] count;
	protected boolean[] modified;
	protected JList names;

	public CharacterSelector(IncarnateCharacterData[][] characters, int[] characterCount, boolean[] characterModified) {
		JPanel buttons;
		JButton btnSelect, btnDelete, btnCancel;

		chars = characters;
		count = characterCount;
		modified = characterModified;
		// charIdx starts as cancelled. Only Select, or Delete (as -2), changes it, so closing the
		// window or pressing Cancel keeps the last value.
		charIdx = -1;

		setTitle(TWWL.lStr[TWWL.SEL_CHAR_TITLE]);
		names = new JList();
		names.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		showNames();
		add(new JScrollPane(names), BorderLayout.CENTER);

		btnSelect = new JButton(TWWL.lStr[TWWL.SELECT]);
		btnSelect.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Select with no row chosen shows a message and keeps the dialog open.
				if (names.getSelectedIndex() == -1) {
					JOptionPane.showMessageDialog(CharacterSelector.this, TWWL.lStr[TWWL.NEED_ONE_CHAR]);
					return;
				}
				charIdx = names.getSelectedIndex();
				dispose();
			}
		});

		btnDelete = new JButton(TWWL.lStr[TWWL.DELETE]);
		btnDelete.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				int i, idx;

				idx = names.getSelectedIndex();
				if (idx == -1) {
					JOptionPane.showMessageDialog(CharacterSelector.this, TWWL.lStr[TWWL.NEED_ONE_CHAR]);
					return;
				}
				if (JOptionPane.showConfirmDialog(CharacterSelector.this, TWWL.lStr[TWWL.DEL_CHAR_PROMPT], TWWL.lStr[TWWL.SEL_CHAR_TITLE],
						JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
					return;
				}

				// Closes the gap left by the deleted entry. For example, with count 3 and idx 0,
				// entries 1 and 2 move to 0 and 1, slot 2 is nulled and count becomes 2.
				for (i = idx; i < count[0] - 1; i++) {
					chars[0][i] = chars[0][i + 1];
				}
				chars[0][count[0] - 1] = null;
				count[0]--;
				modified[0] = true;
				// Marks that a delete happened; a later Select overwrites this with the chosen
				// index.
				charIdx = -2;
				// Rebuilds the list so that row indices match chars[0] again.
				showNames();
			}
		});

		btnCancel = new JButton(TWWL.lStr[TWWL.CANCEL]);
		btnCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});

		buttons = new JPanel();
		buttons.add(btnSelect);
		buttons.add(btnDelete);
		buttons.add(btnCancel);
		add(buttons, BorderLayout.PAGE_END);

		// The dialog must be fully set up before setVisible, which blocks while it is modal.
		setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setSize(320, 300);
		setLocationRelativeTo(null);
		setVisible(true);
	}

	protected void showNames() {
		String[] s;
		int i;

		// The array is sized from count[0], so nulled slots past the end are never read.
		s = new String[count[0]];
		for (i = 0; i < count[0]; i++) {
			s[i] = chars[0][i].cdName;
		}
		names.setListData(s);
	}
}
