package smaato;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Screen;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * This class has helper methods for screens and their items.
 */
public final class FormUtil
{

    /**
     * Prevent instantiation.
     */
    private FormUtil() { }

    private static int ZERO = 0;
    private static int ONE = 1;
    private static int TWO = 2;
    private static int THREE = 3;
    private static int FOUR = 4;

    /**
     * Store of item, list and screen properties.
     */
    private static KeyValueBase propertyStore;

    /**
     * This method requires the given field to have the DECIMAL constraint,
     * otherwise an IllegalStateException is thrown.
     * @param field TextField holding a decimal string.
     * @return Contents of the field as a string, with every ','
     *         converted to '.', or null if the field has no contents.
     */
    private static String getDecimalText(TextField field) {
        // Constraints carry modifier flags such as PASSWORD in higher bits. Masking with DECIMAL
        // lets a decimal field that has modifiers pass the check.
        if ((field.getConstraints() & TextField.DECIMAL) != TextField.DECIMAL) {
            throw new IllegalStateException();
        }

        String result = field.getString();

        if (result == null) {
            return null;
        }

        // Every comma becomes a dot, so "3,14" is returned as "3.14".
        result = result.replace(',', '.');

        return result;
    }

    /**
     * This method adds a command to a javax.microedition.lcdui.Screen or one of
     * its subclasses.
     * @param command a command
     * @param screen a middle or high level screen
     */
    private static void addCommand(Command command, Screen screen) {
        screen.addCommand(command);
    }

    /**
     * Putting of item property to list.
     * Property is specified by key and value.
     * @param item used as a context for property.
     * @param key used as key for property.
     * @param value used as value for property.
     */
    private static void putItemProperty(Item item,
                                        Object key,
                                        Object value) {
        // The store is created lazily, and only by the put methods. Until the first put, every
        // getter returns null. Items, list entries and screens all share this one store.
        if (propertyStore == null) {
            propertyStore = new KeyValueBase();
        }
        // Each item maps to its own nested store, created on first use, so properties of different
        // items never mix.
        KeyValueBase itemProperties = (KeyValueBase) propertyStore.get(item);
        if (itemProperties == null) {
            itemProperties = new KeyValueBase();
            propertyStore.put(item, itemProperties);
        }
        itemProperties.put(key, value);
    }

    /**
     * Getting of item property value.
     * Property is specified by key.
     * @param item used as a context for property.
     * @param key used as key for property.
     * @return property value or null when there is no property for given key.
     */
    private static Object getItemProperty(Item item, Object key) {
        if (propertyStore == null) {
            return null;
        }
        KeyValueBase itemProperties = (KeyValueBase) propertyStore.get(item);
        if (itemProperties == null) {
            return null;
        }
        return itemProperties.get(key);
    }

    /**
     * Returns the store of item.
     * Item store is key value base, who stores all properties for this item.
     * @param item item used as a context for property.
     * @return key value base or null when there is no store for item yet.
     */
    private static KeyValueBase getItemStore(Item item) {
        if (propertyStore == null) {
            return null;
        }
        return (KeyValueBase) propertyStore.get(item);
    }

    /**
     * Putting of item property to list.
     * Property is specified by key and value.
     * Item is specified by list and index of item.
     * @param list list with items. Specifies the context for item.
     * @param index index of item inside list. Specifies the context for item.
     * @param key used as key for property.
     * @param value used as value for property.
     */
    private static void putListProperty(List list,
                                        int index,
                                        Object key,
                                        Object value) {
        if (propertyStore == null) {
            propertyStore = new KeyValueBase();
        }
        // A list entry has no object of its own, so the key is the list's toString() followed by
        // the index. A later lookup matches only while toString() of that list returns the same
        // text.
        String itemStoreKey = list.toString() + index;
        KeyValueBase itemProperties =
            (KeyValueBase) propertyStore.get(itemStoreKey);
        if (itemProperties == null) {
            itemProperties = new KeyValueBase();
            propertyStore.put(itemStoreKey, itemProperties);
        }
        itemProperties.put(key, value);
    }

    /**
     * Getting of item property value.
     * Property is specified by key.
     * Item is specified by list and index of item.
     * @param list list with items. Specifies the context for item.
     * @param index index of item inside list. Specifies the context for item.
     * @param key used as key for property.
     * @return property value or null when there is no property for given key.
     */
    private static Object getListProperty(List list, int index, Object key) {
        if (propertyStore == null) {
            return null;
        }
        String itemStoreKey = list.toString() + index;
        KeyValueBase itemProperties =
            (KeyValueBase) propertyStore.get(itemStoreKey);
        if (itemProperties == null) {
            return null;
        }
        return itemProperties.get(key);
    }

    /**
     * Returns the store of item.
     * Item store is key value base, who stores all properties for this item.
     * Item is specified by list and index of item.
     * @param list list with items. Specifies the context for item.
     * @param index index of item inside list. Specifies the context for item.
     * @return key value base or null when there is no store for item yet.
     */
    private static KeyValueBase getListStore(List list, int index) {
        if (propertyStore == null) {
            return null;
        }
        String itemStoreKey = list.toString() + index;
        return (KeyValueBase) propertyStore.get(itemStoreKey);
    }

    /**
     * Putting property to Screen store.
     * Screen store contains data for each Screen.
     * Data is specified by value. Keyword is Screen itself.
     * @param screen using as key for store
     * @param value put to store
     */
    private static void putScreenProperty(Screen screen, Object value) {
        if (propertyStore == null) {
            propertyStore = new KeyValueBase();
        }
        // Unlike items, a screen maps straight to the given value rather than to a nested store.
        // Each call replaces the screen's previous value.
        propertyStore.put(screen, value);
    }

    /**
     * Getting a Screen store by using Screen as key.
     * Screen store contains data for each Screen.
     * @param screen using as key for screen store.
     * @return screen store or null if there is no store.
     */
    private static Object getScreenProperty(Screen screen) {
        if (propertyStore == null) {
            return null;
        }
        return propertyStore.get(screen);
    }

    /**
     * This method returns the index of the given item in a form.
     * @param item the item to look for
     * @param screen the screen holding the item
     * @return     the index of the item or -1, if none was found.
     */
    private static int indexOfItem(Item item, Screen screen) {
        // Only a Form is searched, and any other Screen yields -1. Items are compared by identity,
        // not equals.
        if (screen instanceof Form) {
            Form form = (Form) screen;
            final int size = form.size();
            for (int i = 0; i < size; i++) {
                if (form.get(i) == item) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Tells if a key counts as a clear key: true for a key of type 8
     * unless its code is Canvas.KEY_NUM5.
     * @param keyCode the key code
     * @param type the type of the key
     */
    private static boolean isClearKey(int keyCode, int type) {
        // For type 8, only KEY_NUM5 is excluded. For example, type 8 with code 42 counts as a
        // clear key.
        if ((type == 8) && (keyCode != Canvas.KEY_NUM5)) {
            return true;
        }
        return false;
    }

    /**
     * Extracts the displayed text from a StringItem or TextField item.
     *
     * @param item the item possibly containing the text
     * @return null if the item was of no supported kind, else the text
     *         of the item
     */
    private static String getItemText(Item item) {
        // Any other item kind, such as an ImageItem, yields null rather than an empty string.
        if (item instanceof StringItem) {
            return ((StringItem) item).getText();
        } else if (item instanceof TextField) {
            return ((TextField) item).getString();
        } else {
            return null;
        }
    }
}
