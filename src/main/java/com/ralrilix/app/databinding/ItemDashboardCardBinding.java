/*
 * Wraps one dashboard card view. inflate builds the item_dashboard_card layout and passes it to
 * bind. bind finds the icon and title children and returns them with the root card, or throws if
 * either one is absent.
 */
package com.ralrilix.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralrilix.app.R;
import com.google.android.material.card.MaterialCardView;

public final class ItemDashboardCardBinding implements ViewBinding {
    private final MaterialCardView rootView;

    public final ImageView cardIcon;
    public final TextView cardTitle;

    private ItemDashboardCardBinding(MaterialCardView rootView, ImageView cardIcon, TextView cardTitle) {
        this.rootView = rootView;
        this.cardIcon = cardIcon;
        this.cardTitle = cardTitle;
    }

    @Override
    public MaterialCardView getRoot() {
        return rootView;
    }

    public static ItemDashboardCardBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ItemDashboardCardBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false here so that a non-null parent gives the card its layout params,
        // while attaching happens only through addView. attachToParent true with a null parent
        // throws NullPointerException.
        View view = inflater.inflate(R.layout.item_dashboard_card, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * cardIcon is checked before cardTitle, so when both are missing the exception names cardIcon.
     */
    public static ItemDashboardCardBinding bind(View view) {
        // id always holds the first view that could not be found
        int id = R.id.cardIcon;
        ImageView cardIcon = ViewBindings.findChildViewById(view, id);
        if (cardIcon != null) {
            id = R.id.cardTitle;
            TextView cardTitle = ViewBindings.findChildViewById(view, id);
            if (cardTitle != null) {
                // The cast assumes the layout's root is a MaterialCardView; any other root type
                // throws ClassCastException.
                return new ItemDashboardCardBinding((MaterialCardView) view, cardIcon, cardTitle);
            }
        }
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: " + missingId);
    }
}
