package com.obrelia.mpl.model.paypal;

/** Request that renames a card; the name goes as the account's nickName, which the account page shows. */
public class UpdateNickNameRequest {

    private String nickName;

    public void setNickname(String nickname) {
        this.nickName = nickname;
    }
}
