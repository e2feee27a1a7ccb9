/*
 * Empty abstract activity base that adds nothing to BaseAct.
 */
package com.telritra.urouter.ui.act;

import com.mivivik.act.BaseAct;

public abstract class ULinkManager extends BaseAct
{
}
