package tai.toupinno.vedioedit.entity;

import java.util.ArrayList;

import red.phones.tpop.R;

/**
 * Entry for an edit tool. The type codes are 1 to 6; only the tool row has 4, format conversion.
 */
public class TypeModel {

    public String name;
    public int img;
    public int type;
    public String path;

    /**
     * Leaves every field null or 0.
     */
    public TypeModel() {
    }

    /**
     * Local-image form: path stays null.
     */
    public TypeModel(String name, int img, int type) {
        this.name = name;
        this.img = img;
        this.type = type;
    }

    /**
     * Remote-image form: img stays 0. It is told apart from the other constructor only by whether
     * the first argument is a String or the second is an int.
     */
    public TypeModel(String path, String name, int type) {
        this.path = path;
        this.name = name;
        this.type = type;
    }

    /**
     * Builds a new list on each call, so callers may change it. The type order is 6, 5, 2, 1, 3,
     * which differs from getToolList.
     */
    public static ArrayList<TypeModel> getThumbnailList() {
        ArrayList<TypeModel> arrayList = new ArrayList<>();
        arrayList.add(new TypeModel("https://gimg2.baidu.com/image_search/src=http%3A%2F%2Fp3.itc.cn%2Fq_70%2Fimages03%2F20201203%2Fcfc5231aaac34ec796a5bc029e66e1f4.gif&refer=http%3A%2F%2Fp3.itc.cn&app=2002&size=f9999,10000&q=a80&n=0&g=0n&fmt=auto?sec=1657453777&t=3ea515a7e6704d650229dbf0b5ad9e4c", "消音", 6));
        arrayList.add(new TypeModel("https://gimg2.baidu.com/image_search/src=http%3A%2F%2Fcdn.sspai.com%2F2017%2F12%2F03%2F5aa196a4145b7f83a2c54c46cac7016f.gif&refer=http%3A%2F%2Fcdn.sspai.com&app=2002&size=f9999,10000&q=a80&n=0&g=0n&fmt=auto?sec=1657453755&t=90ae99699b45ec2bb3b4fe7ac77ffef2", "裁剪", 5));
        arrayList.add(new TypeModel("https://img2.baidu.com/it/u=966279088,3914812002&fm=253&fmt=auto&app=138&f=JPEG?w=889&h=500", "视频倒放", 2));
        arrayList.add(new TypeModel("https://gimg2.baidu.com/image_search/src=http%3A%2F%2F5b0988e595225.cdn.sohucs.com%2Fq_70%2Cc_zoom%2Cw_640%2Fimages%2F20180728%2F55c9d6fa15644ccf86d38179288a0202.gif&refer=http%3A%2F%2F5b0988e595225.cdn.sohucs.com&app=2002&size=f9999,10000&q=a80&n=0&g=0n&fmt=auto?sec=1657453664&t=a8e32b5f866ac0a9c7cf3a9ef87d2913", "视频变速", 1));
        arrayList.add(new TypeModel("https://img0.baidu.com/it/u=2429589838,1758386589&fm=253&fmt=auto&app=138&f=JPEG?w=889&h=500", "视频旋转", 3));
        return arrayList;
    }

    /**
     * Builds a new list on each call, in type order 1 to 6, with mipmap images and a null
     * path.
     */
    public static ArrayList<TypeModel> getToolList() {
        ArrayList<TypeModel> arrayList = new ArrayList<>();
        arrayList.add(new TypeModel("视频变速", R.mipmap.sp_bs, 1));
        arrayList.add(new TypeModel("视频倒放", R.mipmap.sp_df, 2));
        arrayList.add(new TypeModel("视频旋转", R.mipmap.sp_xz, 3));
        arrayList.add(new TypeModel("格式转换", R.mipmap.sp_gs, 4));
        arrayList.add(new TypeModel("视频裁剪", R.mipmap.sp_cj, 5));
        arrayList.add(new TypeModel("视频消音", R.mipmap.sp_xy, 6));
        return arrayList;
    }
}
