/*
 * Keeps orders in one SQLite table, so an unfinished purchase can still be matched to its order
 * after the app restarts; rows are keyed by the unique order id and read back in insertion order.
 * A single instance, opened lazily from the platform activity's application context, serves all
 * callers, so that activity must exist on the first getInstance. Rows are removed by order id once
 * a purchase is consumed or its billing flow ends unpaid.
 */
package com.dravorio.sdk.payment.google.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dravorio.sdk.PZPlatform;
import com.dravorio.sdk.payment.PZOrder;

import java.util.ArrayList;
import java.util.List;

/**
 * Orders created at the payment server and not yet finished, kept in SQLite until their purchase
 * is verified.
 */
public class OperateDatabase extends SQLiteOpenHelper {
    private static final String TABLE = "orders";
    /**
     * Created on the first getInstance; synchronized so concurrent first calls build only one
     * helper.
     */
    private static OperateDatabase sInstance;

    private OperateDatabase(Context context) {
        super(context, "pz_orders.db", null, 1);
    }

    public static synchronized OperateDatabase getInstance() {
        if (sInstance == null) {
            // The application context outlives the activity, so the helper does not hold the
            // activity.
            sInstance = new OperateDatabase(PZPlatform.getInstance().getActivity().getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // order_id is UNIQUE NOT NULL: a second row with the same id, or a row without an id, is
        // rejected.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, order_id TEXT UNIQUE NOT NULL, "
                + "user_id TEXT, player_id TEXT, server_id TEXT, product_id TEXT, product_name TEXT, payload TEXT, "
                + "amount REAL, currency TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns the new row's id, or -1 when the order can't be stored.
     */
    public long insertOrder(PZOrder order) {
        ContentValues values = new ContentValues();
        values.put("order_id", order.getOrderId());
        values.put("user_id", order.getUserId());
        values.put("player_id", order.getPlayerId());
        values.put("server_id", order.getServerId());
        values.put("product_id", order.getProductId());
        values.put("product_name", order.getProductName());
        values.put("payload", order.getPayload());
        values.put("amount", order.getAmount());
        values.put("currency", order.getCurrency());
        // insert returns -1 instead of throwing when a constraint fails, e.g. on a duplicate order
        // id.
        return getWritableDatabase().insert(TABLE, null, values);
    }

    public PZOrder queryOrder(String orderId) {
        List<PZOrder> orders = query("order_id = ?", new String[]{orderId});
        // The unique order id allows at most one match; null when none.
        return orders.isEmpty() ? null : orders.get(0);
    }

    public List<PZOrder> queryOrders() {
        return query(null, null);
    }

    public void deleteOrder(String orderId) {
        // Deleting an id that isn't stored changes nothing.
        getWritableDatabase().delete(TABLE, "order_id = ?", new String[]{orderId});
    }

    private List<PZOrder> query(String selection, String[] args) {
        List<PZOrder> orders = new ArrayList<>();
        // The cursor is closed by try-with-resources; the column indexes read below follow this
        // projection's order.
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"order_id", "user_id", "player_id",
                "server_id", "product_id", "product_name", "payload", "amount", "currency"}, selection, args,
                null, null, "_id ASC")) {
            while (cursor.moveToNext()) {
                PZOrder order = new PZOrder();
                order.setOrderId(cursor.getString(0));
                order.setUserId(cursor.getString(1));
                order.setPlayerId(cursor.getString(2));
                order.setServerId(cursor.getString(3));
                order.setProductId(cursor.getString(4));
                order.setProductName(cursor.getString(5));
                order.setPayload(cursor.getString(6));
                // The amount is always written, 0 when unset; text fields stored as null come back
                // as null.
                order.setAmount(cursor.getFloat(7));
                order.setCurrency(cursor.getString(8));
                orders.add(order);
            }
        }
        return orders;
    }
}
