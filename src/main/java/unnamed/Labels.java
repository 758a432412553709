/*
 * Holds static captions for buttons and messages, read by screens such as LoginScreen when
 * building menu buttons. Being non-final, each caption can be reassigned at run time. newGameText
 * embeds a line break, which makes a two-line caption.
 */
package unnamed;

public final class Labels {
    public static String waitText = "Xin chờ...";
    public static String okText = "OK";
    public static String noText = "Không";
    public static String yesText = "Có";
    public static String chooseText = "Chọn";
    public static String closeText = "Đóng";
    public static String enterText = "Vào";
    public static String newGameText = "Chơi\nmới";
    public static String startText = "Bắt đầu";
    public static String exitText = "Thoát";
    public static String emptyText = "Hành trang anh hiện không có đồ.";
    public static String buyText = "Mua";
    public static String useText = "Dùng";
    public static String renewText = "Gia hạn";
    public static String deleteText = "Xóa";
    public static String upgradeText = "Nâng cấp";
    public static String improveText = "Cải tiến";
}
