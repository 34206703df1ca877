/*
 * Returns bit flags for the installed companion keyboards: 1 for the first package and 2 for the
 * emoticon package, so 3 means both. Any lookup exception counts that package as absent.
 */
package com.brinefen.keyboard.dict;

import android.content.Context;

public class KeyboardDetector
{
    public static int installedKeyboardFlags(Context context)
    {
        int flags = 0;

        try
        {
            context.getPackageManager().getApplicationInfo("com.brinefen.keyboard", 0);
            flags += 1;
        }
        catch (Exception ex)
        {
        }

        try
        {
            context.getPackageManager().getApplicationInfo("emoji.keyboard.emoticonkeyboard", 0);
            flags += 2;
        }
        catch (Exception ex)
        {
        }

        return flags;
    }

}
