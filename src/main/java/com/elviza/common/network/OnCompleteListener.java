package com.elviza.common.network;

import java.util.UUID;

/**
 * Told of each finished auction, with its id.
 */
public interface OnCompleteListener {

    /**
     * DemandFetcher calls this on its own thread, with a fresh random id for each auction.
     */
    void onComplete(UUID auctionId);
}
