package com.aa.gbjam5.ui;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.ui.generic.navigation.NavigationNode;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

/**
 * One face of the rotating stage-select hub: a table of buttons plus what the hub needs to show
 * it (the icon style of its rotate button, its navigation group, its palette index and the node
 * selected when it is entered from either side).
 */
public class RotatySubScreen extends Table {

    private final String iconName;
    private final String navName;
    private int schema;
    private NavigationNode leftDefaultNode;
    private NavigationNode rightDefaultNode;

    /**
     * @param iconName button style in the skin for the rotate arrow pointing at this face
     * @param navName  navigation group of this face's buttons
     * @param schema   dynamic palette index used while this face is shown
     */
    public RotatySubScreen(String iconName, String navName, int schema) {
        super(GBJamGame.skin);
        this.iconName = iconName;
        this.navName = navName;
        this.schema = schema;
    }

    public String getIconName() {
        return iconName;
    }

    public String getNavName() {
        return navName;
    }

    public int getSchema() {
        return schema;
    }

    public void setSchema(int schema) {
        this.schema = schema;
    }

    /**
     * Node selected when the face is entered from its left neighbour.
     */
    public NavigationNode getLeftDefaultNode() {
        return leftDefaultNode;
    }

    public void setLeftDefaultNode(NavigationNode leftDefaultNode) {
        this.leftDefaultNode = leftDefaultNode;
    }

    /**
     * Node selected when the face is entered from its right neighbour.
     */
    public NavigationNode getRightDefaultNode() {
        return rightDefaultNode;
    }

    public void setRightDefaultNode(NavigationNode rightDefaultNode) {
        this.rightDefaultNode = rightDefaultNode;
    }
}
