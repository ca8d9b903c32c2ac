package com.obrelia.mpl.model.paypal;

/** Request that renames a card. */
public class UpdateNickNameRequest {

    private String nickname;

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
