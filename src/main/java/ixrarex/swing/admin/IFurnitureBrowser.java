/*
 * Callback the furniture card uses to run a search by tag name.
 */
package ixrarex.swing.admin;

public interface IFurnitureBrowser {
    
    void searchByTag(String tagName);
    
}
