/*
 * Runs a two-level help screen that walks the user from a topic to a subtopic and then to a canned
 * answer, and offers an email to support when no canned answer fits. setSelect fills three
 * parallel tables: select1 holds the topics, select2[t] holds the subtopics for topic t, and
 * javab[t][s] holds the answer for that pair. openPopUpSelectSoal lists either the topics or the
 * subtopics of the chosen topic in a full-screen popup through SoalListAdapter, tagging the list
 * "s1" or "s2". selectSoal takes the same tags and updates the shared selectSoal1 index and the
 * visibility of the subtopic row, the answer panel and the email button.
 */
package com.jaldafen.ozvbazdidgir;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jaldafen.ozvbazdidgir.adapter.SoalListAdapter;

import org.telegram.messenger.R;

public class ContactUsNew extends MyActivity {
    String[] select1;
    String[][] select2;
    String[][] javab;

    LinearLayout ll_select1,ll_select2,ll_javab;
    TextView txt_soal2,txt_javab;
    Button btn_contactUs_email;
    /**
     * Holds the activity itself so that the anonymous click listeners and the popup code can pass
     * the activity where a plain this would refer to the listener.
     */
    ContactUsNew self;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before anything else so that self is never null once any listener or popup can run.
        self=this;
        super.onCreate(savedInstanceState);
        setLayout(R.layout.contact_us_new);
        initMainLayot();
        // Must run before any popup opens, because both popup lists and the answer lookup read the
        // arrays this call fills.
        setSelect();

        txt_soal2 = (TextView)findViewById(R.id.txt_soal2);
        ll_select2 = (LinearLayout)findViewById(R.id.ll_select2);
        ll_select1 = (LinearLayout)findViewById(R.id.ll_select1);
        ll_javab = (LinearLayout)findViewById(R.id.ll_javab);
        btn_contactUs_email = (Button) findViewById(R.id.btn_contactUs_email);
        txt_javab= (TextView)findViewById(R.id.txt_javab);
        // Only the topic row shows at first; selectSoal reveals the subtopic row, the answer panel
        // and the email button as choices are made.
        ll_select2.setVisibility(View.GONE);
        ll_javab.setVisibility(View.GONE);
        btn_contactUs_email.setVisibility(View.GONE);

        ll_select1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPopUpSelectSoal("s1");
            }
        });
        ll_select2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPopUpSelectSoal("s2");
            }
        });

        disableMenu(R.id.ll_menu_emailUs);

        LinearLayout ll_footer =(LinearLayout)findViewById(R.id.ll_footer);
        ll_footer.setVisibility(View.GONE);
        setFont(new int[]{R.id.txt_contactUs_header,R.id.txt_ContactUs_2,R.id.txt_soal1,R.id.txt_soal2,R.id.txt_javab,R.id.btn_contactUs_email});

        btn_contactUs_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String my_id =GlobalFunctions.getUserId();

                // The email button becomes visible only from selectSoal, and every path there
                // first sets selectSoal1, so the index into select1 is at least 0 here; the
                // subject carries the user id and the chosen topic title.
                String subject="برنامه عضو در عضو، پیام از طرف کاربر : "+my_id+" -- "+ select1[selectSoal1];
                GlobalFunctions.sendEmail(getBaseContext(),self,"contact@support.example",subject);
            }
        });
        ((TextView) findViewById(R.id.contactUs_username)).setText("@"+GlobalFunctions.getUserName());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Delegates to MyActivity's three-argument onKeyDown with the "backEnable" flag instead of
        // the standard two-argument handling.
        return super.onKeyDown(keyCode, event,"backEnable");
    }

    /**
     * Inflates the selection list into a full-screen transparent popup over ll_content and fills
     * it with topics for "s1" or the chosen topic's subtopics for "s2"; any exception while
     * building it ends in a long toast rather than a crash.
     */
    private void openPopUpSelectSoal(final String soalNum){
        Context baseContext=getBaseContext();
        View ll_content = findViewById(R.id.ll_content);
        try {
            LayoutInflater inflater = (LayoutInflater) baseContext.getSystemService(LAYOUT_INFLATER_SERVICE);
            final View pop_up = inflater.inflate(R.layout.select_soal, null);
            final PopupWindow popupWindow = new PopupWindow(pop_up, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popupWindow.showAtLocation(ll_content, Gravity.CENTER, 0, 0);
            // Focus is set after the popup is shown, and update() below applies that change to the
            // window that is already showing.
            popupWindow.setFocusable(true);
            popupWindow.update();


            self.setFont(new int[]{R.id.txt_cc_header}, pop_up);

            pop_up.findViewById(R.id.img_close_selectCat).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });

            ListView lv_categories = (ListView) pop_up.findViewById(R.id.lv_commentCat);

            if (soalNum.equals("s1")) {
                SoalListAdapter soalListAdapter = new SoalListAdapter(baseContext, self, select1, "s1", popupWindow);
                lv_categories.setAdapter(soalListAdapter);
            }
            // With no topic picked yet, selectSoal1 is still -1, so no adapter is set and the list
            // stays empty instead of indexing select2 with -1.
            if (soalNum.equals("s2") && selectSoal1>=0) {
                SoalListAdapter soalListAdapter = new SoalListAdapter(baseContext, self, select2[selectSoal1], "s2", popupWindow);
                lv_categories.setAdapter(soalListAdapter);
            }
        }catch (Exception ex)
        {
            GlobalFunctions.MyToast_long("خطایی رخ داده لطفا دوباره تلاش کنید",baseContext);
        }
    }

    /**
     * Index of the chosen topic, -1 until the first "s1" pick; it picks the select2 row, the javab
     * row and the email subject.
     */
    int selectSoal1=-1;
    /**
     * count is the size of the list the choice came from, and index == count - 1 marks its last
     * entry, which goes straight to the email path instead of a canned answer.
     */
    public void selectSoal(String title, int index, String soal, int count){
        if(soal.equals("s1")){
            selectSoal1=index;
            ((TextView)findViewById(R.id.txt_soal1)).setText(title);
            // Choosing a new topic resets the subtopic label to its prompt, so a subtopic title
            // left from an earlier topic is not shown.
            txt_soal2.setText("لطفا زیر موضوع را انتخاب کنید");
            // the last item is "other problems": ask the user to send an email
            if(index==count-1) {
                ll_select2.setVisibility(View.GONE);
                ll_javab.setVisibility(View.VISIBLE);
                txt_javab.setVisibility(View.VISIBLE);
                txt_javab.setText("لطفا مشکل خود را با ذکر دقیق جزییات برای ما ارسال کنید.");
                btn_contactUs_email.setVisibility(View.VISIBLE);
            }else {
                // Any other topic hides an answer left from an earlier choice and reveals the
                // subtopic row for the next popup.
                ll_javab.setVisibility(View.GONE);
                ll_select2.setVisibility(View.VISIBLE);
            }
        }else{
            txt_soal2.setText(title);
            if(index==count-1) {
                ll_javab.setVisibility(View.VISIBLE);
                txt_javab.setVisibility(View.VISIBLE);
                txt_javab.setText("لطفا مشکل خود را با ذکر دقیق جزییات برای ما ارسال کنید.");
                btn_contactUs_email.setVisibility(View.VISIBLE);
            }else {
                // For a canned answer the email button is hidden again, so it can't stay visible
                // after an earlier "other" choice.
                ll_javab.setVisibility(View.VISIBLE);
                txt_javab.setVisibility(View.VISIBLE);
                btn_contactUs_email.setVisibility(View.GONE);
                // Reads the answer by topic and subtopic, e.g. topic 2 and subtopic 1 show
                // javab[2][1].
                txt_javab.setText(javab[selectSoal1][index]);
            }
        }
    }
    /**
     * Rebuilds the tables on each call; rows of select2 and javab line up with topic indexes 0 to
     * 5, and the last topic, index 6, has no row because it leads straight to email.
     */
    public void setSelect(){
        select1=new String[7];
        // Each row has room for five entries, but rows fill only as many as their topic needs,
        // with the last filled entry the "other" choice; the remaining slots stay null.
        select2=new String[6][5];
        javab=new String[6][5];

        select1[0]="مشکل در خرید سکه";
        // When Configs.hideBuy is set, topic 0 gets another label, a two-entry subtopic list
        // instead of four, and a single answer in javab[0][0].
        if(Configs.hideBuy) select1[0]="خرید سکه";
        select1[1]="مشکلات مربوط به سفارش بازدید";
        select1[2]="مشکلات مربوط به سفارش عضو";
        select1[3]="مشکلات مربوط به لفت‌ها";
        select1[4]="مشکلات مربوط به عضو شدن در کانال‌ها";
        select1[5]="مسائل مربوط به انتقال سکه";
        select1[6]="مشکلات دیگر";

        // Only the filled entries differ between the two branches; the index of the "other" entry
        // moves from 3 to 1 when hideBuy is set.
        if(Configs.hideBuy) {
            select2[0][0] = "چرا امکان خرید سکه وجود ندارد؟";
            select2[0][1] = "مشکل دیگر";
        }else{
            select2[0][0] = "موقع خرید سکه خطای عدم ارتباط باکافه بازار (مایکت-ایران‌اپس) را میگیرم";
            select2[0][1] = "پول از حساب من کم شده است اما سکه اضافه نشده است";
            select2[0][2] = "چرا بعد از خرید سکه‌های هدیه را دریافت نکرده‌ام؟";
            select2[0][3] = "مشکل دیگر";
        }
        select2[1][0]="چرا بعد از  سفارش، کمتر بازدید دریافت کرده‌ام";
        select2[1][1]="مشکل دیگر";

        select2[2][0]="چرا عضوهای درخواستی را دریافت نکرده‌ام";
        select2[2][1]="چرا سرعت دریافت عضوها کم شده است";
        select2[2][2]="در صفحه آمار ذکر شده همه عضوها را دریافت کرد\u200cه\u200cام اما هنوز همه عضوها را دریافت نکرده\u200cام";
        select2[2][3]="چرا وقتی آدرس کانال را می‌زنم میگه آدرس کانال معتبر نیست؟";
        select2[2][4]="مشکل دیگر";

        select2[3][0]="سکه‌های لفتای که در صفحه آمار مشخص شده است به حساب من اضافه نشده است";
        select2[3][1]="تعداد لفتی من بیشتر از تعداد مشخص شده در صفحه آمار است";
        select2[3][2]="چرا دیگه لفتهای من شناسایی نمی‌شود";
        select2[3][3]="مشکل دیگر";

        select2[4][0]="موقع عضویت در کانال‌ها خطا می‌گیرم";
        select2[4][1]="موقع عضویت در کانال‌ها محدودیت ساعتی می‌گیرم";
        select2[4][2]="مشکل دیگر";

        select2[5][0]="چرا این برنامه انتقال سکه ندارد؟";
        select2[5][1]="مشکل دیگر";

        // No answer is stored for the "other" subtopic of any row, since that choice shows the
        // email button and never reads javab.
        if(Configs.hideBuy) {
            javab[0][0] = "در نسخه گوگل امکان خرید سکه وجود ندارد. برای خرید سکه باید برنامه را از کافه بازار یا مایکت دانلود و نصب کنید.";
        }else {
            javab[0][0] = "شما باید برای خرید سکه وارد حساب کاربری خود در برنامه بازار (مایکت-ایران\u200cاپس)\u200cشوید.\n" +
                    "اگر با وجود اینکه وارد حساب کاربری خود شده‌اید بازهم این خطا را می‌گیرید لطفا مطمئن شوید تاریخ گوشی شما به درستی تنظیم شده است و دوباره تست کنید اگر بازهم مشکل داشتین یک بار برنامه را حذف کرده و مجددا دانلود و نصب کنید.";
            javab[0][1] = "لطفا اندکی صبر کنید و دوباره روی بسته خریداری شده کلیک کنید، اگر سکه‌ها اضافه نشد از پایین صفحه خرید سکه اقدام به گزارش خرید ناموفق خود کنید.";
            javab[0][2] = "سکه‌های هدیه در بسته‌های خرید سکه لحاظ شده است. توجه داشته باشید تعداد سکه‌ها قبل از تخفیف با رنگ کمرنگ نوشته شده و روی آن خط کشیده شده است و تعداد نهایی سکه‌های دریافتی بالای آن نوشته شده است.";
        }
        javab[1][0]="توجه داشته باشید که اخیرا بازدید\u200cها از سمت تلگرام گاهی اوقات با تاخیر به پست اضافه می\u200cشوند. لطفا تا \u06f1 ساعت بعد منتظر بمانید و مجددا چک کنید اگر هنوز سفارش تکمیل نشده، از طریق صفحه پیگیری سفارشات شماره پست سفارش را پیدا کنید و برای ما به همراه آدرس کانال ارسال کنید تا سفارش را بررسی کنیم.";

        javab[2][0]="اگر سکه‌های شما منفی باشد عضو دریافت نمی‌کنید. همچنین لطفا توجه داشته باشید که دریافت عضو بسته به تعداد سفارش شما بین ۱ ساعت تا چند روز زمان می‌برد.";
        javab[2][1]="سرعت دریافت عضو نسبت به تعداد سفارش شما تغییر می‌کند. هرچه تعداد سفارش بیشتر شود، سرعت دریافت عضو کمی کاهش می‌یابد.";
        javab[2][2]="لطفا توجه داشته باشید که بخاطر واقعی بودن عضوها طبیعی است تعدادی از کاربران کانال شما را ترک کنند، سیستم به صورت خودکار لفتها را تشخیص می‌دهد و اگر لفت‌ها مربوط به کاربرانی باشد که از تاریخ عضویتشان در کانال شما چند روز نگذشته است شناسایی می‌شوند و  به ازای لفت یک سکه به حساب شما اضافه می‌شود.";
        javab[2][3]="لطفا مطمئن شوید کانال شما به صورت عمومی است و اسم کانال را درست وارد میکنید. ‌شما نمی‌تونید با لینک جوین شدن به کانال سفارش عضویت دهید و حتما باید کانالتونو عمومی کنید و برای آن سفارش عضو دهید.";

        javab[3][0]="سکه‌های مشخص شده در صفحه آمار به حساب شما اضافه شده است. لطفا توجه داشته باشید که این سکه‌ها به تدریج و به مرور زمان به حساب شما اضافه شده‌اند.";
        javab[3][1]="ما لفتها را فقط تا چند روز اول بررسی می‌کنیم. یعنی اگر کاربری که کانال شما را ترک کرده است در چند روز اخیر عضو کانال شما شده باشد شناسایی شده و به ازای هر لفت یک سکه به حساب شما اضافه می‌شود. البته ما همیشه سعی می‌کنیم مقداری عضو بیشتر از سفارش شما به شما بدهیم تا جبران قسمتی از لفتهای شناسایی نشده باشد.";
        javab[3][2]="لفتها فقط تا چند روز اول شناسایی می\u200cشوند بعد از چند روز نگهداری و حفظ عضوها به عهده خود شما است.";

        javab[4][0]="اگر این خطا را به صورت مکرر می‌گیرید به محدودیت عضو شدن در کانال‌های تلگرام رسیده‌اید. لطفا ۲۴ ساعت صبر کنید و دوباره تلاش کنید.";
        javab[4][1]="این محدودیت از سمت تلگرام است. اگر این خطا را به صورت مکرر می‌گیرید لطفا ۲۴ ساعت صبر کنید و دوباره تست کنید.";

        javab[5][0]="بدلیل اینکه شما می\u200cتونید برای هر کانالی سفارش عضو دهید احتیاجی به انتقال سکه نیست. شما میتونید با چند اکانت اقدام به جمع آوری سکه کنید و در همه اکانت\u200cها برای یک کانال سفارش عضو دهید.\n";
    }
}
