package unnamed;

public final class GameScreen extends BaseScreen {
    public int nextScreen;
    public int state;

    public ActorSprite cursor2;
    private Sprite background;
    private Sprite buttonBack;
    private Sprite buttonOk;
    private Sprite bottomBarImage;
    private Sprite boardSprite;
    private Sprite backdrop;
    private SpriteAnimator effectPanel;
    private SpriteAnimator bonusAnim;
    private SpriteAnimator backButton;
    private SpriteAnimator flashAnimAlt;
    public int levelNumber;
    public int scrollOffset;
    public int balance;
    public int animOffset;
    public boolean inGame;
    public int musicVolume;
    public Player messageBox;
    public String chargeKey;
    public int channelType;
    /* SMS billing state */
    public static boolean hasFreeSms = false;
    /** Number of paid messages needed for the purchase */
    public static byte limit = 0;
    public static byte altIndex = 0;
    /** Number of messages already sent */
    public static byte sentCount = 0;
    public static int score = 0;
    public static String carrierCode = null;
    public static String codeA = null;
    /** Number the SMS are sent to */
    public static String serviceNumber = null;
    public static String codeB = null;
    /** Service notice shown with the purchase message */
    public static String extraInfo = null;


    /**
     * Builds the purchase prompt for item s1 at the given price, resetting the SMS billing state
     * first unless loadOrderRecord finds an order for chargeKey and index.
     */
    public final String buildPurchaseMessage(String s1, int index, int price) {
        StringBuffer buffer = new StringBuffer();
        // Reset the SMS billing state unless an order is already recorded
        if (!loadOrderRecord(chargeKey, index)) {
            String subCode = null;
            switch (channelType) {
                case 0:
                    subCode = "01";
                    break;
                case 1:
                    subCode = "02";
                    break;
                case 2:
                    subCode = "03";
                    break;
                case 3:
                    subCode = "04";
                    break;
                case 4:
                    subCode = "00";
                    break;
                // An unlisted channelType leaves subCode null, which StringBuffer appends as the
                // text "null" in codeB.
                default:
            }
            carrierCode = null;
            if (carrierCode == null) {
                hasFreeSms = false;
            } else {
                hasFreeSms = true;
            }

            altIndex = (byte)0;


            codeA = null;
            sentCount = 0;

            score = 1;
            // With score fixed at 1, one paid message is needed per unit of price; for example,
            // price 6 gives limit 6. The byte cast wraps for prices above 127.
            limit = (byte)(price / score);

            serviceNumber = "10660000";
            // codeB ends with the two-digit channel subCode.
            codeB = new StringBuffer().append("X896").append("008082030").append("108").append(subCode).toString();
            extraInfo = "您将选择使用由示例服务商提供的短信互动业务，信息费1元/条，不含通信费，继续点播开始享受服务，返回则不扣费。客服电话：4000000000";
        }

        // Chinese msg
        buffer.append("购买");
        buffer.append(s1);
        buffer.append("，您需要花费");
        if (hasFreeSms) {
            buffer.append("1");
            buffer.append("条免费短信和");
        }
        buffer.append(price);
        buffer.append("元（不含通讯费），");
        buffer.append("需发送");
        buffer.append(limit);
        buffer.append("条收费短信，您已经发送");
        buffer.append(sentCount);
        buffer.append("条短信。");
        buffer.append("示例软件公司，");
        buffer.append("客服电话：0000-0000000。\n");

        // Once a message has been sent, the first four characters of extraInfo are swapped for a
        // continuation greeting. extraInfo must be non-null with at least four characters; this
        // method sets it only when no order record loads.
        String s = (sentCount == 0 ? extraInfo : new StringBuffer().append("欢迎您继续").append(extraInfo.substring(4)).toString());
        buffer.append(new StringBuffer().append(s).append("\n").toString());

        return buffer.toString();
    }

    public final void updateState2() {
        // Screen 10 is redirected to screen 2 in state 42 with balance cleared.
        if (nextScreen == 10) {
            nextScreen = 2;
            state = 42;
            balance = 0;
        }
        if (musicVolume > 0) {
            clearMessage();
        }
    }

    public final void resumeMusic() {
        try {
            if (musicVolume > 0) {
                if (inGame) {
                    showText("gameMusic");
                } else {
                    showText("menuMusic");
                }
                // For example, musicVolume 3 gives a volume of 99.
                messageBox.setVolume(musicVolume * 33);
            }
        } catch (Exception _ex) {
        }
    }

    /**
     * Fields are nulled after release, so a repeated call skips them. Only ids 346 and 347 are
     * evicted on every call.
     */
    public final void releaseResources() {
        if (cursor2 != null) {
            cursor2.animator.sprite.release();
            cursor2 = null;
        }
        if (background != null) {
            ResourceCache.evict(background.resourceId);
            background = null;
        }
        if (bonusAnim != null) {
            bonusAnim.sprite.release();
            bonusAnim = null;
        }
        if (effectPanel != null) {
            effectPanel.sprite.release();
            effectPanel = null;
        }
        if (backdrop != null) {
            ResourceCache.evict(backdrop.resourceId);
            backdrop = null;
        }
        if (buttonOk != null) {
            ResourceCache.evict(buttonOk.resourceId);
            buttonOk = null;
        }
        if (buttonBack != null) {
            ResourceCache.evict(buttonBack.resourceId);
            buttonBack = null;
        }
        if (bottomBarImage != null) {
            ResourceCache.evict(bottomBarImage.resourceId);
            bottomBarImage = null;
        }
        if (boardSprite != null) {
            ResourceCache.evict(boardSprite.resourceId);
            boardSprite = null;
        }
        if (flashAnimAlt != null) {
            flashAnimAlt.sprite.release();
            flashAnimAlt = null;
        }
        if (backButton != null) {
            backButton.sprite.release();
            backButton = null;
        }
        ResourceCache.evict(346);
        ResourceCache.evict(347);
    }


}
