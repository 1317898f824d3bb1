package com.rendato.spectrum.app.util.config;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * Class that contains sub menus and/or manual entries.
 *
 */
public class OnlineHelpMenu extends AbstractBaseConfig {

    public static final String HELP_TAG = "help-item";
    public static final String TOPIC_TAG = "topic";
    public static final String CONTEXT_TAG = "context";
    public static final String MENU_TAG = "menu";
    public static final String NAME_TAG = "name";

    private String name;
    private List helpTopics;
    private List subMenus;

    /**
     * Package-private. The name is null for a menu element without a "name" attribute.
     */
    OnlineHelpMenu(String name){
        this.name = name;
        this.helpTopics = new ArrayList();
        this.subMenus = new ArrayList();
    }

    /**
     * Return name of the menu.
     * @return name of the menu.
     */
    public String getMenuName(){
        return this.name;
    }

    /**
     * Add Online help entry.
     * @param onlineHelpEntry help entry.
     */
    public void addTopic(OnlineHelpEntry onlineHelpEntry){
        this.helpTopics.add(onlineHelpEntry);
    }

    /**
     * Return number of help entries.
     * @return number of help entries returned.
     */
    public int getTopicCount(){
        return this.helpTopics.size();
    }

    /**
     * Get the Menu entry at index.
     * @param index index.
     * @return menu entry at index.
     */
    public OnlineHelpEntry getTopicAt(int index){
        // Valid indexes are 0 to getTopicCount() - 1; others throw IndexOutOfBoundsException.
        return (OnlineHelpEntry)this.helpTopics.get(index);
    }

    /**
     * Add a sub menu.
     * @param onlineHelpMenu sub menu.
     */
    public void addSubMenu(OnlineHelpMenu onlineHelpMenu){
        this.subMenus.add(onlineHelpMenu);
    }


    /**
     * Return the number of sub menus.
     * @return number of sub menus.
     */
    public int getSubMenuCount(){
        return this.subMenus.size();
    }

    /**
     * Return the sub menu at index.
     * @param index index.
     * @return sub menu at index index is returned.
     */
    public OnlineHelpMenu getSubMenuAt(int index){
        return (OnlineHelpMenu)this.subMenus.get(index);
    }

    /**
     * Parse menu in the xml file.
     * @param entry xml entry.
     */
    public void parseHelpEntry(Element entry){
        // recurse.
        Iterator children = entry.getChildren().iterator();
        // Children are handled in document order, so entries and sub-menus keep their XML order.
        // Repeated calls append to the same menu, which is how several sub-applications share one
        // menu.
        while (children.hasNext()) {
            Element child = (Element) children.next();
            String childName = child.getName();

            if (HELP_TAG.equals(childName)) {
                // The element text is the entry name; "topic" and "context" come from attributes.
                OnlineHelpEntry helpEntry = new OnlineHelpEntry
                (child.getTextNormalize(),child.getAttributeValue(TOPIC_TAG),child.getAttributeValue(CONTEXT_TAG));
                this.addTopic(helpEntry);
            }else if(MENU_TAG.equals(childName)){
                OnlineHelpMenu helpMenu = new OnlineHelpMenu(child.getAttributeValue(NAME_TAG));
                // The sub-menu is attached before it is filled; the recursive call fills it in
                // place, to any depth.
                this.addSubMenu(helpMenu);
                helpMenu.parseHelpEntry(child);
            }else{
                // Other tags are ignored and logged only when debugging is on.
                if(debugOn()){
                    log("OnlineHelpMenu.parseHelpEntry: Unknown tag: \"" + childName + "\"");
                }
            }
        }
    }


    /**
     * Returns the display-able form of the help menu
     * @return display-able string representation of the menu is returned.
     */
    public String toString(){
        
        // Lists only topic names and sub-menu names, not nested contents.
        StringBuffer helpMenuString = new StringBuffer();
        helpMenuString.append("-------------------------------------------\n");
        
        helpMenuString.append("Number of menu items: ");
        helpMenuString.append(this.getTopicCount()).append("\n");

        for(int i = 0; i < this.getTopicCount(); i++) {
            helpMenuString.append("\n  (").append(i).append("): ");
            helpMenuString.append(this.getTopicAt(i).getHelpName());            
        }

        helpMenuString.append("\n\nNumber of sub menus: ");
        helpMenuString.append(this.getSubMenuCount()).append("\n");
        for(int i = 0; i < this.getSubMenuCount(); i++) {            
            helpMenuString.append("\n  (").append(i).append("): ");
            helpMenuString.append(this.getSubMenuAt(i).getMenuName());
        }

        helpMenuString.append("\n-------------------------------------------\n");

        return helpMenuString.toString();
        
    }
}
