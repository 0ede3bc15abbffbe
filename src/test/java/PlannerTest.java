/*
 * Tests planning in the slot tabs. They cover choosing target and requested abilities, the
 * Remaining list these produce, the force-component options, obtaining, losing and crafting items
 * by tree clicks, breakdown credit, per-rarity crafting options, and sharing items between slots.
 * Each test drives w from WindowTestBase and reads the lists through the WindowDriver helpers.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTree;

import org.junit.Test;

public class PlannerTest extends WindowTestBase {
	static final int ALPHA = 0, JUDGEMENT = 1;
	static final String PARAGON = "Musculature Core Paragon";
	/**
	 * A press on the target button followed by a tree click chooses the target ability.
	 */
	void target(int slot, String ability) throws Exception {
		press(w.btnTargetAbility[slot], 0);
		click(w, slot, ability);
	}

	@Test
	public void startShowsMenusTabsAndEachSlotsTree() {
		int i;

		assertEquals("Titan Waterworks v1.0.4 (" + TitanWaterworksWindow.TWW_DATE + ")", w.getTitle());
		assertEquals(4, w.twwMenu.getMenuCount());
		assertEquals("Help", w.twwMenu.getMenu(3).getText());
		// The window has ten tabs, but only six of them load a slot tree.
		assertEquals(10, w.slotPicker.getTabCount());
		assertEquals(6, w.loadedTabs);
		for (i = 0; i < w.loadedTabs; i++) {
			JTree t = w.itemTree[i];
			assertEquals("Abilities", t.getModel().getChild(t.getModel().getRoot(), 0).toString());
			assertEquals(4, t.getModel().getChildCount(t.getModel().getChild(t.getModel().getRoot(), 1)));
		}
	}

	@Test
	public void targetAbilityListsWhatIsStillNeeded() throws Exception {
		target(ALPHA, PARAGON);
		// The Remaining list starts with the shard and thread totals and their crafting minimums,
		// then lists the components, with the target last.
		assertEquals(Arrays.asList("45 Shards", "15 Shards (min crafting)", "450 Threads", "150 Threads (min crafting)",
				"1 Spark of Strength", "1 Musculature Boost", "1 Kinetic Catalyst", "1 Musculature Core Boost",
				"1 Titan Sigil", "1 Musculature Total Core Revamp", "1 Alpha Paragon Seal", "1 " + PARAGON),
				remaining(w, ALPHA));
		assertEquals("45 Shards", w.jlItemsRemaining[ALPHA].getModel().getElementAt(0).toString());

		// Spinners re-plan.
		setSpinner(w.sShards[ALPHA], 48);
		// 48 shards against the 45 needed leaves 3 spare.
		assertEquals("3 Spare shards", remaining(w, ALPHA).get(0));

		// Shift-click on the button clears the target.
		press(w.btnTargetAbility[ALPHA], ActionEvent.SHIFT_MASK);
		assertNull(w.targetAbility[ALPHA]);
		assertEquals(0, w.itemsRemaining[ALPHA].length);

		// A thread-only slot: no shard cost.
		target(JUDGEMENT, "Pyronic Core Final Judgement");
		// The Judgement slot has no shard lines, so its list starts with threads.
		assertEquals(Arrays.asList("450 Threads", "150 Threads (min crafting)"), remaining(w, JUDGEMENT).subList(0, 2));
	}

	@Test
	public void componentAsTargetSaysItIsNotAnAbility() throws Exception {
		String[] message = new String[1];

		press(w.btnTargetAbility[ALPHA], 0);
		answer(message, "OK");
		click(w, ALPHA, "Titan Sigil");
		// A component clicked as a target brings NOT_ABILITY_ERROR and leaves no target set.
		assertEquals(TWWL.lStr[TWWL.NOT_ABILITY_ERROR], message[0]);
		assertNull(w.targetAbility[ALPHA]);
	}

	@Test
	public void requestedAbilityAndForceOptionChooseTheBranch() throws Exception {
		target(ALPHA, PARAGON);
		press(w.btnRequestedAbility[ALPHA][0], 0);
		click(w, ALPHA, "Musculature Radial Boost");
		assertEquals("Musculature Radial Boost", w.btnRequestedAbility[ALPHA][0].getText());
		// Requesting Radial Boost raises the shards needed from 45 to 49 and brings in Crown of
		// the Well.
		assertEquals("49 Shards", remaining(w, ALPHA).get(0));
		assertTrue(remaining(w, ALPHA).contains("1 Crown of the Well"));

		// A shift-press clears the request, and the plan goes back to the Alpha Paragon Seal
		// branch.
		press(w.btnRequestedAbility[ALPHA][0], ActionEvent.SHIFT_MASK);
		assertTrue(remaining(w, ALPHA).contains("1 Alpha Paragon Seal"));

		menu(w, "Force other components");
		assertTrue(remaining(w, ALPHA).contains("1 Musculature Total Radial Revamp"));
		menu(w, "Force Alpha components");
		// The two force options exclude each other, so turning Alpha on turns Other off.
		assertFalse(w.miForceOther.getState());
		assertTrue(remaining(w, ALPHA).contains("1 Musculature Total Core Revamp"));

		// A set holding only the option that the force excludes is passed over.
		w.targetAbility[ALPHA].exclusiveOptionSets[0].remove(0);
		setSpinner(w.sShards[ALPHA], 1);
		assertEquals(Arrays.asList("7 Shards", "7 Shards (min crafting)", "80 Threads", "80 Threads (min crafting)", "1 " + PARAGON),
				remaining(w, ALPHA));
	}

	@Test
	public void clicksObtainLoseAndCraft() throws Exception {
		target(ALPHA, PARAGON);
		click(w, ALPHA, "Spark of Strength");
		click(w, ALPHA, "Spark of Strength");
		assertEquals(Arrays.asList("2 Spark of Strength"), obtained(w, ALPHA));
		// Obtaining the Sparks lowers the shards still needed from 45 to 42.
		assertEquals("42 Shards", remaining(w, ALPHA).get(0));
		// A right-click and a ctrl-click each take away one Spark.
		clickTree(w, ALPHA, "Spark of Strength", MouseEvent.BUTTON3, 0);
		clickTree(w, ALPHA, "Spark of Strength", MouseEvent.BUTTON1, InputEvent.CTRL_DOWN_MASK);
		assertEquals(0, w.itemsObtained[ALPHA].length);
		assertEquals("45 Shards", remaining(w, ALPHA).get(0));

		// Shift-click crafts: its cost leaves the spinners, its components leave Obtained.
		setSpinner(w.sShards[ALPHA], 5);
		setSpinner(w.sThreads[ALPHA], 50);
		click(w, ALPHA, "Spark of Strength");
		// The shard spinner drops 5 to 4 and the thread spinner 50 to 40, and the Spark is used
		// up.
		clickTree(w, ALPHA, "Musculature Boost", MouseEvent.BUTTON1, InputEvent.SHIFT_DOWN_MASK);
		assertEquals(Arrays.asList("1 Musculature Boost"), obtained(w, ALPHA));
		assertEquals(4, spinner(w.sShards[ALPHA]));
		assertEquals(40, spinner(w.sThreads[ALPHA]));

		// The Obtained and Remaining buttons switch the list.
		press(w.btnShowObtained[ALPHA], 0);
		assertEquals(w.jlItemsObtained[ALPHA], w.itemScroll[ALPHA].getViewport().getView());
		press(w.btnShowRemaining[ALPHA], 0);
		assertEquals(w.jlItemsRemaining[ALPHA], w.itemScroll[ALPHA].getViewport().getView());
	}

	@Test
	public void obtainedItemMakesItsBranchTheCheaperChoice() throws Exception {
		// Obtaining the Total Radial Revamp first makes the Radial branch cheaper, at 28 shards
		// instead of 45, so the plan picks it.
		click(w, ALPHA, "Musculature Total Radial Revamp");
		target(ALPHA, PARAGON);
		List<String> r = remaining(w, ALPHA);
		assertEquals(Arrays.asList("28 Shards", "8 Shards (min crafting)", "280 Threads", "80 Threads (min crafting)", "1 Crown of the Well", "1 " + PARAGON), r);
		assertEquals(1, w.itemsObtained[ALPHA].length);
	}

	@Test
	public void unusedItemsAreCreditedAsBreakdownsUnlessSwitchedOff() throws Exception {
		target(ALPHA, "Musculature Boost");
		click(w, ALPHA, "Titan Sigil");
		// Without the Sigil the plan needs 3 shards and 30 threads, so the Sigil's breakdown
		// credits 4 shards (3 - 4 = 1 spare) and 16 threads (30 - 16 = 14).
		assertEquals(Arrays.asList("1 Spare shards", "3 Spare shards (min crafting)", "14 Threads",
				"6 Spare threads (min crafting)", "1 Breakdown: Titan Sigil", "1 Spark of Strength", "1 Musculature Boost"),
				remaining(w, ALPHA));

		menu(w, "No breakdowns");
		assertEquals(Arrays.asList("3 Shards", "1 Shards (min crafting)", "30 Threads", "10 Threads (min crafting)",
				"1 Spark of Strength", "1 Musculature Boost"), remaining(w, ALPHA));
	}

	@Test
	public void uncraftedRarityIsPlannedAsBought() throws Exception {
		// With common crafting switched off, the Spark is no longer listed and the shards needed
		// fall from 45 to 42.
		menu(w, "Craft common items");
		target(ALPHA, PARAGON);
		List<String> r = remaining(w, ALPHA);
		assertEquals("42 Shards", r.get(0));
		assertEquals("14 Shards (min crafting)", r.get(1));
		assertTrue(r.contains("1 Musculature Boost"));
		assertFalse(r.contains("1 Spark of Strength"));
	}

	@Test
	public void sharingOffGivesEachSlotItsOwnListAgain() throws Exception {
		// Cancel leaves sharing off.
		answer(new String[1], "Cancel");
		menu(w, "Share items between slots");
		assertFalse(w.miShare.getState());

		setSpinner(w.sShards[ALPHA], 5);
		setSpinner(w.sThreads[ALPHA], 12);
		answer(new String[1], "OK");
		// Turning sharing on gives Judgement Alpha's thread count.
		menu(w, "Share items between slots");
		assertEquals(12, spinner(w.sThreads[JUDGEMENT]));
		click(w, ALPHA, "Crown of the Well");
		// While sharing is on, every slot shows Alpha's list.
		assertEquals(Arrays.asList("1 Crown of the Well"), obtained(w, JUDGEMENT));

		// Turning sharing off gives each slot a separate list again, so removing the Crown from
		// Judgement leaves Alpha's Crown in place.
		menu(w, "Share items between slots");
		click(w, JUDGEMENT, "Glimmer of Will");
		clickTree(w, JUDGEMENT, "Crown of the Well", MouseEvent.BUTTON3, 0);
		target(JUDGEMENT, "Pyronic Core Judgement");
		assertEquals(Arrays.asList("1 Glimmer of Will"), obtained(w, JUDGEMENT));
		assertEquals(Arrays.asList("1 Crown of the Well"), obtained(w, ALPHA));
		// Judgement keeps its 5 shards, which are listed as spare.
		assertEquals(Arrays.asList("5 Spare shards", "5 Spare shards (min crafting)", "58 Threads", "18 Threads (min crafting)",
				"1 Pyronic Judgement", "1 Echo of Power", "1 Pyronic Core Judgement"), remaining(w, JUDGEMENT));
	}
}
