package at.allaza.clustering;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A cluster: the ids of its instances, its metadata and, in a hierarchy, its child clusters. The id
 * set is live and changed by the clusterers; clusters are equal only to themselves.
 */
public class Cluster<M extends ClusterMetadata> {

	private final Set<String> instanceIds;
	private M metadata;
	private List<Cluster<M>> children = new ArrayList<Cluster<M>>();

	public Cluster() {
		this(new HashSet<String>());
	}

	/**
	 * The given set is kept, not copied, so later changes to it by the caller show in this
	 * cluster.
	 */
	public Cluster(Set<String> instanceIds) {
		this.instanceIds = instanceIds;
	}

	public Set<String> getInstanceIds() {
		return instanceIds;
	}

	public M getMetadata() {
		return metadata;
	}

	public void setMetadata(M metadata) {
		this.metadata = metadata;
	}

	/**
	 * @return the child clusters, empty for a leaf
	 */
	public List<Cluster<M>> getChildren() {
		return children;
	}

	/**
	 * Sets the children and adds their instance ids to this cluster, so a parent covers all members
	 * of its subtree.
	 */
	public void setChildren(List<Cluster<M>> children) {
		this.children = children;
		for (Cluster<M> child : children) {
			// Only adds: ids of earlier children stay, and later changes to a child's ids are not
			// copied up.
			instanceIds.addAll(child.getInstanceIds());
		}
	}

	public boolean isLeaf() {
		return children.isEmpty();
	}
}
