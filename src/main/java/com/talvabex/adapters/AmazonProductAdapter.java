/*
 * Binds a list of AmazonProduct entries to RecyclerView cards that show a product image, a price
 * and a loading spinner, and opens the product link when a card is tapped. Images load through a
 * Volley ImageLoader built once in the constructor from the queue supplied by RequestQueueManager
 * and a BitmapCache owned by this adapter instance. onCreateViewHolder inflates a card, and
 * ProductViewHolder looks up its views once. onBindViewHolder then fills those views for each
 * position and hides the spinner once a bitmap is present.
 */
package com.talvabex.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.talvabex.request.RequestQueueManager;
import com.talvabex.R;
import com.talvabex.helpers.FeedImageView;
import com.talvabex.model.AmazonProduct;
import com.talvabex.util.BitmapCache;

import java.util.List;

public class AmazonProductAdapter extends RecyclerView.Adapter<AmazonProductAdapter.ProductViewHolder> {

    private List<AmazonProduct> products;

    private Context context;

    private ImageLoader imageLoader;

    public AmazonProductAdapter(List<AmazonProduct> products, Context context) {
        // The list is kept by reference, so a caller that changes it must notify the adapter
        // itself.
        this.products = products;
        this.context = context;
        BitmapCache bitmapCache = new BitmapCache();
        imageLoader = new ImageLoader(RequestQueueManager.getInstance(context).getRequestQueue(), bitmapCache);
    }

    @Override
    public void onBindViewHolder(final ProductViewHolder holder, final int position) {
        final AmazonProduct product = products.get(position);
        final String productUrl = product.getProductUrl();
        String productImageUrl = product.getProductImageUrl();
        String productPrice = product.getProductPrice();

        // The spinner is shown first because a recycled holder may still have it hidden from the
        // item it showed before.
        holder.progressBar.setVisibility(View.VISIBLE);
        holder.productImage.setImageUrl(productImageUrl, imageLoader);

        // A drawable that is present right after setImageUrl means the image was served at once,
        // so no second request is made.
        if (holder.productImage.getDrawable() != null) {
            holder.progressBar.setVisibility(View.GONE);
        } else if (productImageUrl != null) {
            // Otherwise a second request is made only to learn when the bitmap arrives; on error
            // nothing happens, so the spinner stays visible.
            imageLoader.get(productImageUrl, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    // Volley may answer first with a null bitmap while the image is still loading.
                    // The position check stops a late reply from hiding the spinner of a holder
                    // that has since been rebound to another item.
                    if (response.getBitmap() != null && holder.getAdapterPosition() == position) {
                        holder.progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
        }

        holder.productPrice.setText(productPrice);
        holder.productCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent openLink = new Intent(Intent.ACTION_VIEW, Uri.parse(productUrl));
                context.startActivity(openLink);
            }
        });
    }
    @Override
    public int getItemCount() {
        return products.size();
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Passing the parent without attaching gives the card its XML layout parameters, and
        // RecyclerView attaches the view itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.amazon_recycler_card, viewGroup, false);
        return new ProductViewHolder(v);
    }

    public class ProductViewHolder extends RecyclerView.ViewHolder {
        FeedImageView productImage;
        TextView productPrice;
        CardView productCard;
        ProgressBar progressBar;

        public ProductViewHolder(View itemView) {
            super(itemView);
            productImage = (FeedImageView) itemView.findViewById(R.id.amazoncard_product_image);
            productPrice = (TextView) itemView.findViewById(R.id.amazoncard_product_price);
            productCard = (CardView) itemView.findViewById(R.id.amazoncard_card);
            progressBar = (ProgressBar) itemView.findViewById(R.id.amazoncard_progress);
        }
    }
}
