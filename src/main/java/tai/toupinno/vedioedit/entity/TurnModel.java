/*
 * Holds the catalogue of transition choices, each pairing an icon resource, a display title and a
 * TransitionType. getTurnModel fills one shared static list on first use and hands that same list
 * to every caller.
 */
package tai.toupinno.vedioedit.entity;

import video.effect.transition.TransitionType;

import java.util.ArrayList;

import red.phones.tpop.R;

public class TurnModel {

    /**
     * Shared by all callers and refilled only when it is found empty.
     */
    private static final ArrayList<TurnModel> turnModel = new ArrayList<>();

    public TurnModel(int icon, String title, TransitionType type) {
        this.icon = icon;
        this.title = title;
        this.type = type;
    }

    /**
     * Returns the live list with seven entries in fixed order, so a caller that adds or removes
     * items changes it for everyone, and clearing it makes the next call rebuild the defaults.
     */
    public static ArrayList<TurnModel> getTurnModel() {
        if (turnModel.isEmpty()) {
            turnModel.add(new TurnModel(R.mipmap.ic_turn02, "从右往左", TransitionType.HORIZONTAL_TRANS));
            turnModel.add(new TurnModel(R.mipmap.ic_turn01, "从下往上", TransitionType.VERTICAL_TRANS));
            turnModel.add(new TurnModel(R.mipmap.ic_turn03, "上下左右", TransitionType.SCALE_TRANS));
            turnModel.add(new TurnModel(R.mipmap.ic_turn04, "分屏进入", TransitionType.WINDOW));
            turnModel.add(new TurnModel(R.mipmap.ic_turn05, "放大", TransitionType.GRADIENT));
            turnModel.add(new TurnModel(R.mipmap.ic_turn06, "缩小", TransitionType.SCALE));
            turnModel.add(new TurnModel(R.mipmap.ic_turn07, "闪动", TransitionType.THAW));
        }
        return turnModel;
    }

    private final int icon;
    private final String title;
    private final TransitionType type;

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public TransitionType getType() {
        return type;
    }
}
