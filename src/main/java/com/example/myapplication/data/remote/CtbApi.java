/*
 * Declares the Retrofit endpoints the app calls, grouped into wallet lifecycle and pool
 * reservation, mining ticks and status, miner data, minerals, and market data. Each method only
 * builds a Call, and no request is sent until the caller runs execute or enqueue on it. Paths are
 * relative, so Retrofit resolves them against the base URL of the Retrofit instance that creates
 * this interface. Request bodies and replies are converted by the registered converter, while
 * three market calls return raw Gson trees for callers to parse.
 */
package com.example.myapplication.data.remote;

import com.example.myapplication.data.market.BinanceTickerDto;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface CtbApi {
    @POST("v1/wallet/create")
    Call<WalletSessionDto> createWallet(@Body WalletCreateRequest request);

    @POST("v1/wallet/create-from-pool")
    Call<WalletSessionDto> createWalletFromPool(@Body WalletPoolCreateRequest request);

    @POST("v1/wallet/import")
    Call<WalletSessionDto> importWallet(@Body WalletImportRequest request);

    @POST("v1/wallet/heartbeat")
    Call<WalletHeartbeatDto> sendHeartbeat(@Body WalletHeartbeatRequest request);

    /**
     * Both this tick and the balance query return WalletBalanceDto, so callers can handle either
     * reply the same way.
     */
    @POST("v1/wallet/mining/tick")
    Call<WalletBalanceDto> tickMining(@Body WalletTickRequest request);

    @GET("v1/wallet/balance")
    Call<WalletBalanceDto> getWalletBalance(@Query("address") String address);

    @POST("v1/wallet/status")
    Call<WalletStatusDto> updateWalletStatus(@Body WalletStatusRequest request);

    @POST("v1/miner/signin")
    Call<MinerSignInResponseDto> signIn(@Body MinerSignInRequest request);

    @GET("v1/miner/invite")
    Call<MinerInviteDto> getMinerInvite(@Query("address") String address);

    @GET("v1/miner/rankings")
    Call<MinerRankingResponseDto> getMinerRankings(@Query("address") String address, @Query("limit") int limit);

    @GET("v1/miner/hardware")
    Call<MinerHardwareDto> getMinerHardware(@Query("address") String address);

    @POST("v1/wallet/claim-invite")
    Call<WalletClaimInviteResponseDto> claimInvite(@Body WalletClaimInviteRequest request);

    @GET("v1/minerals")
    Call<List<MineralDto>> getMinerals();

    @GET("v1/market/tickers")
    Call<List<MarketTickerDto>> getMarketTickers();

    /**
     * The limit is a boxed Integer so that passing null leaves it out of the query, which Retrofit
     * does for null query values.
     */
    @GET("v1/market/binance/ticker/24hr")
    Call<List<BinanceTickerDto>> getBinance24hrTickers(@Query("limit") Integer limit);

    /**
     * Trades, depth and klines come back as untyped JSON, so the caller must know and read their
     * array or object layout.
     */
    @GET("v1/market/binance/trades")
    Call<JsonArray> getBinanceTrades(@Query("symbol") String symbol, @Query("limit") int limit);

    @GET("v1/market/binance/depth")
    Call<JsonObject> getBinanceDepth(@Query("symbol") String symbol, @Query("limit") int limit);

    @GET("v1/market/binance/klines")
    Call<JsonArray> getBinanceKlines(
            @Query("symbol") String symbol,
            @Query("interval") String interval,
            @Query("limit") int limit
    );

    /**
     * The profile is fetched with POST because the device details travel in the request body
     * rather than the query.
     */
    @POST("v1/miner/profile")
    Call<MinerProfileDto> getMinerProfile(@Body MinerProfileRequest request);

    @POST("v1/wallet/pool/reserve")
    Call<PoolReserveDto> reservePoolAddress(@Body PoolReserveRequest request);

    @POST("v1/wallet/pool/release")
    Call<PoolReleaseDto> releasePoolReservation(@Body PoolReleaseRequest request);

    /**
     * This takes no address or body, unlike the miner calls above.
     */
    @GET("v1/profile")
    Call<ProfileDto> getProfile();
}
