/*
 * Air-quality recommendation topics, each with a label and an icon, which look up their advice
 * text by building a string resource name at run time.
 */
package com.drarefen.atlantic.models.qae;

import android.content.Context;

import com.drarefen.atlantic.R;
import com.drarefen.atlantic.helpers.DeviceHelper;

import java.util.Locale;

public enum QAEComment
{
    INDOOR(R.string.inside, R.drawable.ic_qae_inside),
    OUTDOOR(R.string.outside, R.drawable.ic_qae_outdoor),
    CHILDREN(R.string.children, R.drawable.ic_qae_children),
    SPORT(R.string.sport, R.drawable.ic_qae_sport),
    HEALTH(R.string.health, R.drawable.ic_qae_health);

    private int stringResource;
    private int icon;

    QAEComment(int stringResource, int icon)
    {
        this.stringResource = stringResource;
        this.icon = icon;
    }

    public int getStringResource()
    {
        return stringResource;
    }

    public int getIcon()
    {
        return icon;
    }

    public String getRecommandation(Context context, QAELevel level)
    {
        StringBuilder builder = new StringBuilder().append("air_quality_recomandation_");
        // The text depends on whether DeviceHelper reports any VMC devices; with none, SPORT at
        // BAD builds air_quality_recomandation_without_ventil_sport_bad.
        if(DeviceHelper.INSTANCE.getVMCDevices().size() == 0)
        {
            builder.append("without_ventil_");
        }
        else
        {
            builder.append("with_ventil_");
        }
        // Locale.ROOT keeps the lower-casing independent of the device language, so the built
        // names match resource identifiers in every locale.
        builder.append(this.toString().toLowerCase(Locale.ROOT)).append("_").append(level.toString().toLowerCase(Locale.ROOT));
        // getIdentifier returns 0 when no resource has that name, which yields an empty string
        // instead of an exception.
        int id = context.getResources().getIdentifier(builder.toString(), "string", context.getPackageName());
        if(id != 0)
        {
            return context.getString(id);
        }
        else
        {
            return "";
        }
    }
}
