/*
 * Holds one chat phrase row as loaded from the database.
 */
package jp.or.torviren.ugen_tab.chat;

public class CChatSentence {
    public CChatSentence() { }
    public int _pk ;
    public int _type; 
    public int _step;
    public String _text;
    public int _item_idx;
}
