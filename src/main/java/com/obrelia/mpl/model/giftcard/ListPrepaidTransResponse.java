package com.obrelia.mpl.model.giftcard;

/** One gift card transaction. */
public class ListPrepaidTransResponse {
}
