/*
 * Stand-in for the woodroid WooCommerce REST client, which no registry serves: only the members this
 * app calls, over real HTTP (retrofit2 + gson) on the REST v2 paths under <site>/wp-json/wc/v2/.
 * The system property "woodroid.site", when set, replaces the site URL the app gives.
 */
package me.gilo.woodroid;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.gilo.woodroid.models.Customer;
import me.gilo.woodroid.models.Product;
import me.gilo.woodroid.models.filters.ProductFilter;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public class Woocommerce {
    public static final String API_V2 = "wc/v2";

    interface Api {
        @GET("products")
        Call<List<Product>> products(@QueryMap Map<String, String> query);

        @POST("customers")
        Call<Customer> createCustomer(@Body Customer customer);

        @GET("customers")
        Call<List<Customer>> customers(@Query("email") String email);
    }

    private final Api api;

    private Woocommerce(Builder builder) {
        String site = System.getProperty("woodroid.site", builder.siteUrl);
        // WooCommerce takes the key and secret as query parameters over HTTPS.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            HttpUrl url = chain.request().url().newBuilder()
                    .addQueryParameter("consumer_key", builder.consumerKey)
                    .addQueryParameter("consumer_secret", builder.consumerSecret).build();
            return chain.proceed(chain.request().newBuilder().url(url).build());
        }).build();
        Handler main = new Handler(Looper.getMainLooper());
        api = new Retrofit.Builder()
                .baseUrl(site + "/wp-json/" + builder.apiVersion + "/")
                .client(client)
                .callbackExecutor(main::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(Api.class);
    }

    public class ProductRepository {
        public Call<List<Product>> products(int page, int perPage) {
            Map<String, String> query = new HashMap<>();
            query.put("page", String.valueOf(page));
            query.put("per_page", String.valueOf(perPage));
            return api.products(query);
        }

        public Call<List<Product>> products(ProductFilter filter) {
            return api.products(filter.getFilters());
        }

        public Call<List<Product>> search(String term) {
            Map<String, String> query = new HashMap<>();
            query.put("search", term);
            return api.products(query);
        }
    }

    public class CustomerRepository {
        public Call<Customer> create(Customer customer) {
            return api.createCustomer(customer);
        }

        public Call<List<Customer>> findByEmail(String email) {
            return api.customers(email);
        }
    }

    public static class Builder {
        private String siteUrl;
        private String apiVersion;
        private String consumerKey;
        private String consumerSecret;

        public Builder setSiteUrl(String siteUrl) {
            this.siteUrl = siteUrl;
            return this;
        }

        public Builder setApiVersion(String apiVersion) {
            this.apiVersion = apiVersion;
            return this;
        }

        public Builder setConsumerKey(String consumerKey) {
            this.consumerKey = consumerKey;
            return this;
        }

        public Builder setConsumerSecret(String consumerSecret) {
            this.consumerSecret = consumerSecret;
            return this;
        }

        public Woocommerce build() {
            return new Woocommerce(this);
        }
    }
}
