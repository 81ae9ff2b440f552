/*
 * Feeds an image carousel from the items held by BaseRecyclerAdapter, loading each item's image
 * URL into a Fresco drawee. The reported count is effectively unbounded and every bound position
 * is folded back onto the real list, so scrolling does not reach an end.
 */
package com.torvofen.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.torvofen.app.R;
import com.torvofen.app.base.BaseRecyclerAdapter;
import com.torvofen.app.bean.Carousel;
import com.torvofen.app.util.UriUtils;

public class CarouselAdapter extends BaseRecyclerAdapter {

    public CarouselAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder vh, int position) {
        bindCarousel((CarouselViewHolder) vh, position);
    }

    protected void bindCarousel(CarouselViewHolder vh, int position) {
        // Position is reduced modulo the list size, e.g. with 3 carousel items position 7 binds
        // item 7 % 3 = 1.
        Carousel c = (Carousel) getItem(position % items.size());
        vh.image.setImageURI(UriUtils.parseUri(c.getImgurl()));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCarouselHolder(parent, viewType);
    }

    public CarouselViewHolder createCarouselHolder(ViewGroup parent, int viewType) {
        return new CarouselViewHolder(inflate(R.layout.item_home_carousel, parent));
    }

    // Endless carousel: positions wrap around the item list
    @Override
    public int getItemCount() {
        // Zero when empty, so the modulo in bindCarousel never divides by zero.
        return items.size() == 0 ? 0 : Integer.MAX_VALUE;
    }

    public class CarouselViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView image;
        public CarouselViewHolder(View view) {
            super(view);
            image = (SimpleDraweeView) view.findViewById(R.id.carousel_sdv);
        }

    }
}
