/*
 * Selects the fields getFurnitureIdsByString matches; ALL checks name, description and tag names.
 */
package ixrarex.furndb;

public enum SearchType{
    
    ALL, TAGS, NAME, DESCRIPTION;
    
}
