package smaato;

import java.util.Hashtable;
import java.util.Vector;

/**
 * This class represents a single node in a document tree.
 */
public final class TreeNode
{
    /**
     * The name of the tag that this node represents.
     */
    private String name;

    private String value;

    /**
     * The attributes of this tag, or null if the tag
     * has no attributes specified.
     */
    private Hashtable attributes;

    /**
     * The parent node of this node, or null if this node represents
     * the root tag.
     *
     * @see #getParent
     */
    private TreeNode parent;

    /**
     * All children of this TreeNode.
     */
    private Vector children;

    /**
     * Additional id for this node.
     */
    private int id;

    /**
     * Construct a new TreeNode without a parent node.
     * The given arguments are not used.
     *
     * @param parent  ignored
     * @param name    ignored
     * @param id      ignored
     */
    public TreeNode(TreeNode parent, String name, int id) {
        // The new node has a null parent, name and attributes and an id of -1. It is never added
        // to any parent's children and has no name that findChild can match.
        this(null, null, null, -1);
    }

    /**
     * Construct a new TreeNode.
     *
     * @param parent      Parent node of this node or null if this node
     *                    will represent the root tag.
     * @param name        tag name for this node
     * @param attributes  the attributes of this tag, or null
     * @param id          the ID of node
     */
    public TreeNode(TreeNode parent,
                    String name,
                    Hashtable attributes,
                    int id)
    {
        this.parent = parent;
        // The node registers with its parent before its own fields are set. The parent's children
        // vector already exists because the parent finished construction first.
        if (parent != null) {
            parent.addChild(this);
        }
        this.name = name;
        this.attributes = attributes;
        this.id = id;
        children = new Vector();
    }

    /**
     * Find a first child element of this node that represents the Tag
     * with name equal to the given one.
     *
     * @param name    name that the searched child element should have.
     * @return        The first child named as given; if there is none,
     *                the first child whose name equals the lowercase form
     *                of the given name; otherwise null.
     */
    public final TreeNode findChild(String name) {
        TreeNode child;

        // Exact matches are tried first, so an exact name wins over a name that only matches the
        // lowercased argument.
        for (int index = 0; index < children.size(); ++index) {
            child = (TreeNode) children.elementAt(index);
            if (name.equals(child.name)) {
                return child;
            }
        }

        // Let's try also to compare strings in lowercase
        name = name.toLowerCase();

        for (int index = 0; index < children.size(); ++index) {
            child = (TreeNode) children.elementAt(index);
            if (name.equals(child.name)) {
                return child;
            }
        }

        return null;
    }

    /**
     * Adds a child of this node.
     * @param child child to be added.
     */
    private void addChild(TreeNode child) {
        children.addElement(child);
    }

    /**
     * Getter for available children of this node.
     * @return Available count of children of this node.
     */
    public final int getChildCount() {
        return children.size();
    }

    /**
     * Return the child element of this node at the given index.
     * @param index   index of the child, from 0
     * @return        the child at that index.
     */
    public final TreeNode getChild(int index) {
        // An index outside 0..getChildCount()-1 throws ArrayIndexOutOfBoundsException.
        return (TreeNode) children.elementAt(index);
    }

    /**
     * Return the value of this TreeNode.
     * @return       Returns the value of tree node or null if does not have any.
     */
    public final String getValue() {
        return value;
    }

    /**
     * Sets the value of this TreeNode.
     * @param value  Desired value of this node or null to remove existing one.
     */
    public final void setValue(String value) {
        this.value = value;
    }

    /**
     * Return the name of this tag.
     * @return       The name of this tag.
     */
    private String getName() {
        return name;
    }

    /**
     * Set the new name for this tag.
     * @param name   New name of this tag.
     */
    private void setName(String name) {
        this.name = name;
    }

    /**
     * Return the parent node of this tag.
     * @return    The parent node  of this tag from the tree model.
     */
    public final TreeNode getParent() {
        return parent;
    }

    /**
     * Set the new parent node for this tag.
     * @param parent  New parent node  for this tag.
     */
    private void setParent(TreeNode parent) {
        this.parent = parent;
    }

    /**
     * Get the ID of this tag.
     * @return  The ID of this tag.
     */
    private int getId() {
        return id;
    }

    /**
     * Set the new ID for this tag.
     * @param id  New ID for this tag.
     */
    private void setId(int id) {
        this.id = id;
    }

    /**
     * Get the attributes of this tag.
     * @return Attributes of this tag, or null.
     */
    private Hashtable getAttributes() {
        return attributes;
    }

    /**
     * Set the new attributes for this tag.
     * @param attributes New attributes for this tag.
     */
    private void setAttributes(Hashtable attributes) {
        this.attributes = attributes;
    }

    /**
     * Return an attribute of this tag by its name.
     * @param key Attribute key (name).
     * @return  Attribute value or <b>null</b> if not found.
     */
    public final String getAttribute(String key) {
        // Throws NullPointerException when this node has no attributes table.
        return (String) attributes.get(key);
    }
}
