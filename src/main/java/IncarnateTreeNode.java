import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

public class IncarnateTreeNode extends DefaultMutableTreeNode {
	// The slot's data root, where clone() looks up each item's recipe.
	public static IncarnateTreeNode lookupNode;

	// -1 = cannot be crafted that way
	public int shardCost = -1;
	public int threadCost = -1;
	// What the item breaks down into; 0 = nothing
	public int shardBreakdown = 0;
	public int threadBreakdown = 0;
	// 0 common ... 3 very rare; -1 = none
	public int rarity = -1;
	public DefaultMutableTreeNode[] exclusiveOptionSets;

	public IncarnateTreeNode(String name) {
		super(name);
	}

	public void addExclusiveOptionSet(DefaultMutableTreeNode set) {
		DefaultMutableTreeNode[] sets;
		int i;

		if (exclusiveOptionSets == null) {
			sets = new DefaultMutableTreeNode[1];
		} else {
			sets = new DefaultMutableTreeNode[exclusiveOptionSets.length + 1];
			for (i = 0; i < exclusiveOptionSets.length; i++) {
				sets[i] = exclusiveOptionSets[i];
			}
		}
		sets[sets.length - 1] = set;
		exclusiveOptionSets = sets;
	}

	public void addOption(IncarnateTreeNode option) {
		exclusiveOptionSets[exclusiveOptionSets.length - 1].add(option);
	}

	public IncarnateTreeNode locateIn(String name) {
		Enumeration<TreeNode> e;
		TreeNode child;

		if (name == null || name.equals("")) {
			return null;
		}

		e = children();
		while (e.hasMoreElements()) {
			child = e.nextElement();
			if (child instanceof IncarnateTreeNode && name.equals(child.toString())) {
				return (IncarnateTreeNode) child;
			}
		}

		return null;
	}

	// A deep copy to plan on: each child becomes a copy of the item of that name
	// in lookupNode, so that components bring their own recipes.
	@Override
	public IncarnateTreeNode clone() {
		IncarnateTreeNode copy;
		IncarnateTreeNode found;
		Enumeration<TreeNode> e;
		TreeNode child;

		copy = new IncarnateTreeNode(toString());
		copy.shardCost = shardCost;
		copy.threadCost = threadCost;
		copy.shardBreakdown = shardBreakdown;
		copy.threadBreakdown = threadBreakdown;
		copy.rarity = rarity;
		copy.exclusiveOptionSets = exclusiveOptionSets;

		e = children();
		while (e.hasMoreElements()) {
			child = e.nextElement();
			found = null;
			if (lookupNode != null) {
				found = lookupNode.locateIn(child.toString());
			}
			if (found == null && child instanceof IncarnateTreeNode) {
				found = (IncarnateTreeNode) child;
			}
			if (found == null) {
				found = new IncarnateTreeNode(child.toString());
			}
			copy.add(found.clone());
		}

		return copy;
	}
}
