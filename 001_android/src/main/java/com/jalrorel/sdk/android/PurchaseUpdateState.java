/*
 * Snapshot of an Amazon purchase-updates response: offset, user id, one key per receipt and the
 * revoked SKUs. It can be written to a data stream, read back from one, and compared with another
 * snapshot.
 */
package com.jalrorel.sdk.android;

import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.Receipt;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Set;

public class PurchaseUpdateState {

    private AmazonStoreObserver owner;
    public Offset offset;
    private String[] receiptKeys;
    private String[] revokedSkus;
    private String userId;

    public PurchaseUpdateState(final AmazonStoreObserver owner) {
        this.owner = owner;
    }

    public PurchaseUpdateState(final AmazonStoreObserver owner, final Offset offset, final PurchaseUpdatesResponse purchaseUpdatesResponse) {
        this.owner = owner;
        this.offset = offset;
        // With a null response only the owner and offset are set, so the string fields stay null.
        if (purchaseUpdatesResponse != null) {
            final Set<Receipt> receipts = purchaseUpdatesResponse.getReceipts();
            final int size = receipts.size();
            final Receipt[] array = receipts.toArray(new Receipt[size]);
            this.receiptKeys = new String[size];
            for (int i = 0; i < size; ++i) {
                // Each key joins SKU, purchase token and item type with no separator; the array
                // order follows the set's iteration order.
                this.receiptKeys[i] = array[i].getSku() + array[i].getPurchaseToken() + array[i].getItemType();
            }
            final Set<String> revokedSkus = purchaseUpdatesResponse.getRevokedSkus();
            this.revokedSkus = revokedSkus.toArray(new String[revokedSkus.size()]);
            this.userId = purchaseUpdatesResponse.getUserId();
        }
    }

    public void readFrom(final DataInputStream dataInputStream) throws IOException {
        // Reads the fields in the order writeTo writes them: offset, user id, receipt keys,
        // revoked SKUs.
        this.offset = Offset.fromString(dataInputStream.readUTF());
        this.userId = dataInputStream.readUTF();
        this.receiptKeys = AmazonStoreObserver.readStrings(dataInputStream);
        this.revokedSkus = AmazonStoreObserver.readStrings(dataInputStream);
    }

    public void writeTo(final DataOutputStream dataOutputStream) throws IOException {
        // writeUTF needs non-null strings, so offset and userId must be set before saving.
        dataOutputStream.writeUTF(this.offset.toString());
        dataOutputStream.writeUTF(this.userId);
        AmazonStoreObserver.writeStrings(dataOutputStream, this.receiptKeys);
        AmazonStoreObserver.writeStrings(dataOutputStream, this.revokedSkus);
    }

    @Override
    public boolean equals(final Object o) {
        // The offset takes no part, and arrays match only element by element in the same order;
        // the argument must be a PurchaseUpdateState.
        final PurchaseUpdateState purchaseUpdateState = (PurchaseUpdateState) o;
        return this.userId.equals(purchaseUpdateState.userId) && Arrays.equals(this.receiptKeys, purchaseUpdateState.receiptKeys) && Arrays.equals(this.revokedSkus, purchaseUpdateState.revokedSkus);
    }
}
