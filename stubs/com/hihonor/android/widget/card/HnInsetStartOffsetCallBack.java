// Stand-in for the phone vendor's card widget extension (com.hihonor.android.widget.card): a list
// adapter tells the card list how far its rows' divider inset starts from the edge.
package com.hihonor.android.widget.card;

/**
 * Supplies the start offset of the divider inset of a card list's rows.
 */
public interface HnInsetStartOffsetCallBack {
    int getInsetStartOffset();
}
