package unnamed;

/**
 * Immutable singly-linked node pointing to a parent node.
 */
public final class ChainNode {

  public final long createdAt;
  public final String label;
  public final ChainNode parent;

  public ChainNode(long createdAt, String label, ChainNode parent) {
    this.createdAt = createdAt;
    this.label = label;
    this.parent = parent;
  }
}
