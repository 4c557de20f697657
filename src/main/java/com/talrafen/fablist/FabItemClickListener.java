/*
 * Defines the callback that receives the tapped drawer item.
 */
package com.talrafen.fablist;

public interface FabItemClickListener {
    public void onFabSelected(FabItem fabItem);
}
