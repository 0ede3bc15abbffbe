public class SlotIndex {
	// Each slot's tab position in the window.
	public static final int ALPHA_SLOT = 0,
	JUDGEMENT_SLOT = 1,
	INTERFACE_SLOT = 2,
	LORE_SLOT = 3,
	DESTINY_SLOT = 4,
	HYBRID_SLOT = 5;
}
