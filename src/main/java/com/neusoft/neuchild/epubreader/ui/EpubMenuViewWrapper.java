/*
 * Builds and runs the reader's overlay menu: a top bar with back and bookmark, and a bottom bar
 * that switches between four sub-panels stacked in one FrameLayout. Control events go back to
 * EpubReaderActivity, which opens pages, changes the font, row space or background, and finishes
 * the reader. Settings are stored through the EpubReaderSetting singleton. The seek panel reads
 * the page count of each chapter from EpubPageInfo rows for the current book to map between
 * chapter/page and one absolute page across the whole book: initSeekBarInfo converts one way and
 * countChapterAndPage the other. onMenuWillAppear must run before each showing so that the shared
 * position fields match the activity.
 */
package com.neusoft.neuchild.epubreader.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.neusoft.neuchild.epubreader.EpubCatalogActivity;
import com.neusoft.neuchild.epubreader.EpubReaderActivity;
import com.neusoft.neuchild.epubreader.data.EpubPageInfo;
import com.neusoft.neuchild.epubreader.engine.Chapter;
import com.neusoft.neuchild.epubreader.engine.EpubKernel;
import com.neusoft.neuchild.epubreader.engine.EpubReaderSetting;
import com.neusoft.neuchild.epubreader.util.BrightnessTools;
import com.neusoft.neuchild.epubreader.util.MResource;
import com.neusoft.neuchild.epubreader.util.NeuLog;

import java.util.List;
import java.util.Map;

public class EpubMenuViewWrapper {
    private EpubReaderActivity activity;
    private View mainView;
    /**
     * Tapping this area closes the menu through the activity's quitMenu.
     */
    private View blankArea;
    /**
     * Holds the seek, font, background and brightness panels; the click handlers keep exactly one
     * of them visible.
     */
    private FrameLayout subMenuFrame;

    //Top Bar pin
    private EpubLabelView backButton;
    private ImageView markButton;

    //Bottom Bar pin
    private EpubLabelView catalogButton;
    private EpubLabelView fontSettingButton;
    private EpubLabelView backColorButton;
    private EpubLabelView brightnessButton;

    //SeekPage pin
    private View seekPageView;
    private EpubLabelView chapterPageTitle;
    private EpubLabelView chapterPageNum;
    private SeekBar chapterSeekBar;
    private EpubLabelView goPreChapterButton;
    private EpubLabelView goNextChapterButton;
    /**
     * Zero-based chapter index that the seek panel shows and sends to activity.openPage.
     */
    private int currentChapter = 0;
    /**
     * Page offset inside currentChapter.
     */
    private int currentPage = 0;
    /**
     * Absolute page across the whole book: the pages of all earlier chapters plus currentPage.
     */
    private int mCurPage = 0;
    /**
     * Sum of the page counts of all stored chapters for this book; 0 when no rows exist.
     */
    private int mTotalPage = 0;

    //fontSetting
    private View fontSettingView;
    private ImageView fontIncreaseButton;
    private ImageView fontDecreaseButton;
    /**
     * The three line-height icons; the selected one shows the drawable with the "f_" variant name.
     */
    private ImageView img_btn_row_space_1, img_btn_row_space_2, img_btn_row_space_3;


    // backgroubd color Change page
    private View backColorView;
    private RadioButton backColorRadio0;
    private RadioButton backColorRadio1;
    private RadioButton backColorRadio2;
    private RadioButton backColorRadio3;
    private RadioButton backColorRadio4;
    private RadioGroup backColorGroup;

    // Brightness
    private View brightnessView;
    private Button systemBrightnessButton;
    private SeekBar brightnessSeekBar;

    // Construct
    public EpubMenuViewWrapper(EpubReaderActivity activity, View mainView) {
        this.activity = activity;
        this.mainView = mainView;
        initView();
    }

    @SuppressLint("InflateParams")
    public static EpubMenuViewWrapper create(EpubReaderActivity activity) {
        NeuLog.d("EpubMenuView", "start create");
        // Inflated with a null root, so the caller attaches the returned main view to its own
        // container.
        View mainMenuView = LayoutInflater.from(activity).inflate(MResource.getIdByName(activity,
                "layout", "epubreader_menu_main"), null);
        EpubMenuViewWrapper wrapper = new EpubMenuViewWrapper(activity, mainMenuView);
        NeuLog.d("EpubMenuView", "end create");
        return wrapper;
    }

    /**
     * 获取自己的视图
     */
    public View getMainView() {
        return this.mainView;
    }

    /**
     * initView
     */
    @SuppressLint("InflateParams")
    private void initView() {
        NeuLog.d("EpubMenuView", "start initView()");
        this.blankArea = this.mainView.findViewById(MResource.getIdByName(activity, "id", "reading__reading_menu_bottom_view__blank_area"));
        this.subMenuFrame = (FrameLayout) this.mainView.findViewById(MResource.getIdByName(activity, "id", "reading__reading_menu_bottom_view__sub_menu_frame"));
        //top bar pin init
        this.backButton = (EpubLabelView) this.mainView.findViewById(MResource.getIdByName(activity, "id", "reading__reading_menu_view__back"));
        this.markButton = (ImageView) this.mainView.findViewById(MResource.getIdByName(activity, "id", "reading__reading_menu_view__bookmark"));
        // Touches that reach the menu root are consumed here, so they do not fall through to the
        // page beneath the menu.
        mainView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        this.blankArea.setClickable(true);
        this.blankArea.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                EpubMenuViewWrapper.this.activity.quitMenu();
            }
        });

        //sub menu 1 pin init
        seekPageView = LayoutInflater.from(activity).inflate(MResource.getIdByName(activity, "layout", "epubreader_submenu_seek_page"), null);
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        this.subMenuFrame.addView(seekPageView, frameLayoutParams);
        this.chapterPageTitle = (EpubLabelView) this.seekPageView.findViewById(MResource.getIdByName(activity, "id", "epub_submenu_seek_page_title"));
        this.chapterPageNum = (EpubLabelView) this.seekPageView.findViewById(MResource.getIdByName(activity, "id", "epub_submenu_seek_page_num"));
        this.chapterSeekBar = (SeekBar) this.seekPageView.findViewById(MResource.getIdByName(activity, "id", "epub_submenu_seek_page_seek_bar"));
        this.chapterSeekBar.setOnSeekBarChangeListener(this.chapterSeekBarListener);
        this.goPreChapterButton = (EpubLabelView) this.seekPageView.findViewById(MResource.getIdByName(activity, "id", "epub_submenu_seek_page_prev_chapter"));
        this.goPreChapterButton.setClickable(true);
        this.goPreChapterButton.setOnClickListener(goPreChapterButtonClickListener);
        this.goNextChapterButton = (EpubLabelView) this.seekPageView.findViewById(MResource.getIdByName(activity, "id", "epub_submenu_seek_page_next_chapter"));
        this.goNextChapterButton.setClickable(true);
        this.goNextChapterButton.setOnClickListener(goNextChapterButtonClickListener);

        //seek font page init
        fontSettingView = LayoutInflater.from(activity).inflate(MResource.getIdByName(activity, "layout", "epubreader_submenu_font"), null);
        FrameLayout.LayoutParams fontParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        this.subMenuFrame.addView(fontSettingView, fontParams);
        fontSettingView.setVisibility(View.GONE);
        this.fontIncreaseButton = (ImageView) this.fontSettingView.findViewById(MResource.getIdByName(activity, "id", "act_novel_increase_btn"));
        this.fontIncreaseButton.setOnClickListener(fontIncreateButtonClickListener);
        this.fontDecreaseButton = (ImageView) this.fontSettingView.findViewById(MResource.getIdByName(activity, "id", "act_novel_decrease_btn"));
        this.fontDecreaseButton.setOnClickListener(fontDecreateButtonClickListener);
        // row space
        img_btn_row_space_1 = (ImageView) this.fontSettingView.findViewById(MResource.getIdByName(activity, "id", "img_btn_row_space_1"));
        img_btn_row_space_1.setOnClickListener(rowSpaceButtonClickListener);
        img_btn_row_space_2 = (ImageView) this.fontSettingView.findViewById(MResource.getIdByName(activity, "id", "img_btn_row_space_2"));
        img_btn_row_space_2.setOnClickListener(rowSpaceButtonClickListener);
        img_btn_row_space_3 = (ImageView) this.fontSettingView.findViewById(MResource.getIdByName(activity, "id", "img_btn_row_space_3"));
        img_btn_row_space_3.setOnClickListener(rowSpaceButtonClickListener);
        // Marks the stored line-height style as selected; the other two icons keep the drawables
        // set in the layout.
        setImageRowSpaceBG(EpubReaderSetting.getInstance().getLintHeightStyle(), true);

        //backColor setting pin init
        backColorView = LayoutInflater.from(activity).inflate(MResource.getIdByName(activity, "layout", "epubreader_submenu_backcolor"), null);
        FrameLayout.LayoutParams backColorParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        this.subMenuFrame.addView(backColorView, backColorParams);
        backColorView.setVisibility(View.GONE);
        this.backColorGroup = (RadioGroup) this.backColorView.findViewById(MResource.getIdByName(activity, "id", "epub_submenu_backcolor_radiogroup"));
        this.backColorRadio0 = (RadioButton) this.backColorView.findViewById(MResource.getIdByName(activity, "id", "epub_submenu_backcolor_0"));
        this.backColorRadio1 = (RadioButton) this.backColorView.findViewById(MResource.getIdByName(activity, "id", "epub_submenu_backcolor_1"));
        this.backColorRadio2 = (RadioButton) this.backColorView.findViewById(MResource.getIdByName(activity, "id", "epub_submenu_backcolor_2"));
        this.backColorRadio3 = (RadioButton) this.backColorView.findViewById(MResource.getIdByName(activity, "id", "epub_submenu_backcolor_3"));
        this.backColorRadio4 = (RadioButton) this.backColorView.findViewById(MResource.getIdByName(activity, "id", "epub_submenu_backcolor_4"));
        // The listener is attached before the default radio is toggled below, so the toggle fires
        // it. It then finds the same id as the stored one and neither writes the setting nor calls
        // the activity.
        this.backColorGroup.setOnCheckedChangeListener(backColorCheckListener);
        RadioButton defaultBackColorRadio = null;
        int backgroundStyleId = EpubReaderSetting.getInstance().getBackgroundStyleId();
        if (backgroundStyleId == EpubReaderSetting.BACKGROUND_STYLE_ID_0) {
            defaultBackColorRadio = this.backColorRadio0;
        } else if (backgroundStyleId == EpubReaderSetting.BACKGROUND_STYLE_ID_1) {
            defaultBackColorRadio = this.backColorRadio1;
        } else if (backgroundStyleId == EpubReaderSetting.BACKGROUND_STYLE_ID_2) {
            defaultBackColorRadio = this.backColorRadio2;
        } else if (backgroundStyleId == EpubReaderSetting.BACKGROUND_STYLE_ID_3) {
            defaultBackColorRadio = this.backColorRadio3;
        } else if (backgroundStyleId == EpubReaderSetting.BACKGROUND_STYLE_ID_4) {
            defaultBackColorRadio = this.backColorRadio4;
        }
        // If the stored style id matches none of the five constants, no radio starts checked.
        if (defaultBackColorRadio != null) {
            defaultBackColorRadio.toggle();
        }

        //Brightness setting pin init
        brightnessView = LayoutInflater.from(activity).inflate(MResource.getIdByName(activity, "layout", "epubreader_submenu_brightness"), null);
        FrameLayout.LayoutParams backBrightness = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        this.subMenuFrame.addView(brightnessView, backBrightness);
        brightnessView.setVisibility(View.GONE);
        this.systemBrightnessButton = (Button) this.brightnessView.findViewById(MResource.getIdByName(activity, "id", "epub_submenu_system_bright_btn"));
        this.systemBrightnessButton.setOnClickListener(systemBrightnessButtonClickListener);
        this.brightnessSeekBar = (SeekBar) this.brightnessView.findViewById(MResource.getIdByName(activity, "id", "epub_submenu_brightness_progressbar"));
        // A range of 0..255; the bar value goes unchanged to setBrightness and
        // setActivityBrightness.
        this.brightnessSeekBar.setMax(255);
        this.brightnessSeekBar.setOnSeekBarChangeListener(brightnessSeekBarListener);

        //Bottom Bar pin init
        this.catalogButton = (EpubLabelView) this.mainView.findViewById(MResource.getIdByName(activity, "id", "reading__reading_menu_bottom_view__navigation"));
        this.fontSettingButton = (EpubLabelView) this.mainView.findViewById(MResource.getIdByName(activity, "id", "reading__reading_menu_bottom_view__font"));
        this.backColorButton = (EpubLabelView) this.mainView.findViewById(MResource.getIdByName(activity, "id", "reading__reading_menu_bottom_view__backcolor"));
        this.brightnessButton = (EpubLabelView) this.mainView.findViewById(MResource.getIdByName(activity, "id", "reading__reading_menu_bottom_view__brightmode"));

        this.backButton.setClickable(true);
        this.backButton.setOnClickListener(backButtonClickListener);
        this.markButton.setOnClickListener(bookMarkButtonClickListener);
        this.catalogButton.setClickable(true);
        this.catalogButton.setOnClickListener(catalogButtonClickListener);
        this.fontSettingButton.setClickable(true);
        this.fontSettingButton.setOnClickListener(fontSettingButtonClickListener);
        this.backColorButton.setClickable(true);
        this.backColorButton.setOnClickListener(backColorButtonClickListener);
        this.brightnessButton.setClickable(true);
        this.brightnessButton.setOnClickListener(brightnessButtonClickListener);
        NeuLog.d("EpubMenuView", "end initView()");
    }

    /**
     * Redraws only the icon for one style, so moving the selection needs two calls: the old style
     * with false, then the new one with true. An unknown style changes nothing.
     */
    private void setImageRowSpaceBG(int lintHeightStyle, Boolean toSelected) {
        switch (lintHeightStyle) {
            case EpubReaderSetting.LINEHEIGHT_STYLE_ID_0:
                img_btn_row_space_1.setImageResource(MResource.getIdByName(activity, "drawable", toSelected ? "img_row_space_f_1" : "img_row_space_1"));
                break;
            case EpubReaderSetting.LINEHEIGHT_STYLE_ID_1:
                img_btn_row_space_2.setImageResource(MResource.getIdByName(activity, "drawable", toSelected ? "img_row_space_f_2" : "img_row_space_2"));
                break;
            case EpubReaderSetting.LINEHEIGHT_STYLE_ID_2:
                img_btn_row_space_3.setImageResource(MResource.getIdByName(activity, "drawable", toSelected ? "img_row_space_f_3" : "img_row_space_3"));
                break;
        }
    }


    // ---------------------------EpubMenuViewWrapper OnClickListener
    // ------------------------------------------

    //back
    private View.OnClickListener backButtonClickListener = new View.OnClickListener() {
        // Leaves the reader through the activity rather than only hiding the menu.
        public void onClick(View view) {
            EpubMenuViewWrapper.this.activity.activityFinish();
        }
    };

    //Bookmark
    private View.OnClickListener bookMarkButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The activity acts first; the icon then flips its own selected state without reading
            // anything back. onMenuMarkView lets the activity set the state directly.
            EpubMenuViewWrapper.this.activity.bookMarkOnclick();
            if (markButton.isSelected()) {
                markButton.setSelected(false);
            } else {
                markButton.setSelected(true);
            }
        }
    };

    // catalog , navigation
    private View.OnClickListener catalogButtonClickListener = new View.OnClickListener() {
        // Shows the seek panel again and opens the catalog screen with the current chapter and the
        // serializable book. The activity receives the result under CATALOG_REQUEST_CODE.
        @Override
        public void onClick(View view) {
            // top view
            EpubMenuViewWrapper.this.seekPageView.setVisibility(View.VISIBLE);
            EpubMenuViewWrapper.this.fontSettingView.setVisibility(View.GONE);
            EpubMenuViewWrapper.this.backColorView.setVisibility(View.GONE);
            EpubMenuViewWrapper.this.brightnessView.setVisibility(View.GONE);

            Intent intent = new Intent(EpubMenuViewWrapper.this.activity, EpubCatalogActivity.class);
            Bundle data = new Bundle();
            data.putInt("currentChapter", EpubMenuViewWrapper.this.activity.getCurrentChapter());
            data.putSerializable("book", EpubMenuViewWrapper.this.activity.getBook());
            intent.putExtras(data);
            EpubMenuViewWrapper.this.activity.startActivityForResult(intent, EpubReaderActivity.CATALOG_REQUEST_CODE);
        }
    };

    // font setting
    private View.OnClickListener fontSettingButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            EpubMenuViewWrapper.this.seekPageView.setVisibility(View.GONE);
            EpubMenuViewWrapper.this.fontSettingView.setVisibility(View.VISIBLE);
            EpubMenuViewWrapper.this.backColorView.setVisibility(View.GONE);
            EpubMenuViewWrapper.this.brightnessView.setVisibility(View.GONE);
        }
    };

    // back ground color setting
    private View.OnClickListener backColorButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            EpubMenuViewWrapper.this.seekPageView.setVisibility(View.GONE);
            EpubMenuViewWrapper.this.fontSettingView.setVisibility(View.GONE);
            EpubMenuViewWrapper.this.backColorView.setVisibility(View.VISIBLE);
            EpubMenuViewWrapper.this.brightnessView.setVisibility(View.GONE);
        }
    };


    // brightness  Change
    private View.OnClickListener brightnessButtonClickListener = new View.OnClickListener() {
        // Fills the bar before showing the panel. In system mode it shows the system value and is
        // disabled; otherwise it shows the stored manual value. setProgress here is programmatic,
        // so the bar listener stores nothing.
        @Override
        public void onClick(View view) {
            int bright;
            if (EpubReaderSetting.getInstance().isUseSystemBrightness()) {
                bright = BrightnessTools.getSystemScreenBrightness(EpubMenuViewWrapper.this.activity);
                brightnessSeekBar.setEnabled(false);
                EpubMenuViewWrapper.this.setBrightBtn(true);
            } else {
                EpubMenuViewWrapper.this.setBrightBtn(false);
                bright = EpubReaderSetting.getInstance().getBrightness();
            }
            EpubMenuViewWrapper.this.brightnessSeekBar.setProgress(bright);

            EpubMenuViewWrapper.this.seekPageView.setVisibility(View.GONE);
            EpubMenuViewWrapper.this.fontSettingView.setVisibility(View.GONE);
            EpubMenuViewWrapper.this.backColorView.setVisibility(View.GONE);
            EpubMenuViewWrapper.this.brightnessView.setVisibility(View.VISIBLE);
        }
    };

    //font Increase and Decrease
    private View.OnClickListener fontIncreateButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            EpubMenuViewWrapper.this.activity.increaseFontSize();
        }
    };
    private View.OnClickListener fontDecreateButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            EpubMenuViewWrapper.this.activity.decreaseFontSize();
        }
    };
    private View.OnClickListener rowSpaceButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The clicked view's id is compared with each icon's id, looked up by name. Tapping
            // the style that is already selected does nothing, so rowSpaceUpdate runs only on a
            // real change. On a change the icons are swapped, then the setting is stored, then the
            // activity is called, so the new style is already saved when rowSpaceUpdate runs.
            EpubReaderSetting lreSetting = EpubReaderSetting.getInstance();
            int oldHeightStyle = lreSetting.getLintHeightStyle();
            if (MResource.getIdByName(activity, "id", "img_btn_row_space_1") == view.getId()) {
                if (oldHeightStyle != EpubReaderSetting.LINEHEIGHT_STYLE_ID_0) {
                    setImageRowSpaceBG(oldHeightStyle, false);
                    setImageRowSpaceBG(EpubReaderSetting.LINEHEIGHT_STYLE_ID_0, true);
                    lreSetting.setLintHeightStyle(EpubReaderSetting.LINEHEIGHT_STYLE_ID_0);
                    activity.rowSpaceUpdate();
                }
            } else if (MResource.getIdByName(activity, "id", "img_btn_row_space_2") == view.getId()) {
                if (oldHeightStyle != EpubReaderSetting.LINEHEIGHT_STYLE_ID_1) {
                    setImageRowSpaceBG(oldHeightStyle, false);
                    setImageRowSpaceBG(EpubReaderSetting.LINEHEIGHT_STYLE_ID_1, true);
                    lreSetting.setLintHeightStyle(EpubReaderSetting.LINEHEIGHT_STYLE_ID_1);
                    activity.rowSpaceUpdate();
                }
            } else if (MResource.getIdByName(activity, "id", "img_btn_row_space_3") == view.getId()) {
                if (oldHeightStyle != EpubReaderSetting.LINEHEIGHT_STYLE_ID_2) {
                    setImageRowSpaceBG(oldHeightStyle, false);
                    setImageRowSpaceBG(EpubReaderSetting.LINEHEIGHT_STYLE_ID_2, true);
                    lreSetting.setLintHeightStyle(EpubReaderSetting.LINEHEIGHT_STYLE_ID_2);
                    activity.rowSpaceUpdate();
                }
            }
        }
    };

    // go preChapter
    private View.OnClickListener goPreChapterButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // With currentPage reset to 0, initSeekBarInfo recomputes mCurPage as the first page
            // of the previous chapter before the title, percent and bar are refreshed.
            if (currentChapter - 1 >= 0) {
                currentChapter--;
                currentPage = 0;
                initSeekBarInfo();
                chapterPageTitle.setText(getChapterString());
                activity.openPage(currentChapter, 0);
            }
            // Runs even at the first chapter so the bar is resynced. Setting progress here leaves
            // currentChapter/currentPage as they are.
            setSeekBarProgress();
        }
    };

    //go next chapter
    private View.OnClickListener goNextChapterButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Bounded by the kernel's chapter count. Example: with 3 chapters, index 2 is the
            // last, so a click there only resyncs the bar.
            if (currentChapter + 1 < EpubKernel.getInstance().getTotalChapter()) {
                currentChapter++;
                currentPage = 0;
                initSeekBarInfo();
                chapterPageTitle.setText(getChapterString());
                activity.openPage(currentChapter, 0);
            }
            setSeekBarProgress();
        }
    };

    // 章节进度条
    private SeekBar.OnSeekBarChangeListener chapterSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user changes re-derive the position; programmatic setProgress keeps the exact
            // page. Example: progress 52 of max 100 with 23 total pages gives round(23 × 0.52) = 12.
            if (!fromUser) {
                return;
            }
            // t lies in 0..1. mTotalPage × t is then rounded to the nearest absolute page, and
            // countChapterAndPage splits that page back into chapter and page.
            float t = progress / (float) seekBar.getMax();
            mCurPage = Math.round(mTotalPage * t);
            countChapterAndPage();
            chapterPageTitle.setText(getChapterString());

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The page opens only on release. While dragging, only the title and percent update,
            // so no page loads on each progress step.
            activity.openPage(currentChapter, currentPage);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }
    };

    // 背景色变化
    private RadioGroup.OnCheckedChangeListener backColorCheckListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // An unmatched id falls back to style 0.
            int bgId = EpubReaderSetting.BACKGROUND_STYLE_ID_0;
            if (checkedId == backColorRadio0.getId()) {
                bgId = EpubReaderSetting.BACKGROUND_STYLE_ID_0;
            } else if (checkedId == backColorRadio1.getId()) {
                bgId = EpubReaderSetting.BACKGROUND_STYLE_ID_1;
            } else if (checkedId == backColorRadio2.getId()) {
                bgId = EpubReaderSetting.BACKGROUND_STYLE_ID_2;
            } else if (checkedId == backColorRadio3.getId()) {
                bgId = EpubReaderSetting.BACKGROUND_STYLE_ID_3;
            } else if (checkedId == backColorRadio4.getId()) {
                bgId = EpubReaderSetting.BACKGROUND_STYLE_ID_4;
            }
            int curBgId = EpubReaderSetting.getInstance().getBackgroundStyleId();
            // Compared with the stored style so that a repeat check, such as the initial toggle in
            // initView, does not restyle the page again.
            if (bgId != curBgId) {
                EpubReaderSetting.getInstance().setBackgroundStyleId(bgId);
                activity.changeBackgroundStyle(bgId);
            }
        }
    };


    // 亮度修改
    private SeekBar.OnSeekBarChangeListener brightnessSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags store and apply brightness. The programmatic setProgress calls in
            // the brightness handlers leave the stored manual value untouched.
            if (fromUser) {
                EpubReaderSetting.getInstance().setBrightness(progress);
                BrightnessTools.setActivityBrightness(activity, progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    // 系统亮度切换
    private View.OnClickListener systemBrightnessButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Leaving system mode only re-enables the bar and restyles the button. A manual
            // brightness is stored and applied once the user moves the bar.
            if (EpubReaderSetting.getInstance().isUseSystemBrightness()) {
                EpubReaderSetting.getInstance().setUseSystemBrightness(false);
                EpubMenuViewWrapper.this.setBrightBtn(false);
                EpubMenuViewWrapper.this.brightnessSeekBar.setEnabled(true);
            } else {
                // The bar takes the system value before it is disabled. setProgress is
                // programmatic, so the stored manual brightness stays as it was.
                BrightnessTools.setActivityBrightness(EpubMenuViewWrapper.this.activity, -1);
                int bright = BrightnessTools.getSystemScreenBrightness(EpubMenuViewWrapper.this.activity);
                EpubMenuViewWrapper.this.brightnessSeekBar.setProgress(bright);

                EpubReaderSetting.getInstance().setUseSystemBrightness(true);
                EpubMenuViewWrapper.this.setBrightBtn(true);
                EpubMenuViewWrapper.this.brightnessSeekBar.setEnabled(false);
            }
        }
    };

    //****************************************Public Method*************************************
    public void onMenuWillAppear() {
        // Syncs position from the activity and always reopens on the seek panel.
        // setSeekBarProgress only moves the bar; chapter/page stay as read from the activity
        // when the title is set.
        this.currentChapter = this.activity.getCurrentChapter();
        this.currentPage = this.activity.getCurrentPage();
        initSeekBarInfo();
        setSeekBarProgress();
        this.chapterPageTitle.setText(getChapterString());
        this.seekPageView.setVisibility(View.VISIBLE);
        this.backColorView.setVisibility(View.GONE);
        this.fontSettingView.setVisibility(View.GONE);
        this.brightnessView.setVisibility(View.GONE);
    }

    /**
     * Called from outside to show whether the current page has a bookmark. It overrides the local
     * flip in the bookmark handler.
     */
    public void onMenuMarkView(boolean hasMarkView) {
        if (hasMarkView) {
            markButton.setSelected(true);
        } else markButton.setSelected(false);
    }

    //****************************************PrivateMethod*************************************
    private String getChapterString() {
        // Writes the percent label as a side effect and returns the chapter's navigation label,
        // looked up by the chapter href. Returns "" when the href has no nav entry and null when
        // the kernel has no nav map; in that case the percent label is not updated.
        Chapter chapter = EpubKernel.getInstance().getChapter(this.currentChapter);
        Map<String, EpubKernel.EpubNavMapItem> navItemMap = EpubKernel.getInstance().getNavItemMap();
        if (navItemMap == null) {
            return null;
        }
        EpubKernel.EpubNavMapItem item = navItemMap.get(chapter.getHref());
        String chapterName = item != null ? item.navLabel : "";
        int percent = 0;
        // Integer percent, truncated. Example: mCurPage 12 of 23 gives 1200 / 23 = 52%. A total of
        // 0 shows 0%.
        if (this.mTotalPage != 0) {
            percent = mCurPage * 100 / mTotalPage;

        }
        this.chapterPageNum.setText(percent + "%");
        StringBuffer chapterSb = new StringBuffer(chapterName);
        return chapterSb.toString();
    }

    /**
     * true gives the focused look that marks system brightness as active; false gives the
     * unfocused look.
     */
    private void setBrightBtn(boolean yesOrNo) {
        if (yesOrNo) {
            systemBrightnessButton.setBackgroundResource(MResource.getIdByName(activity, "drawable", "epub_submenu_button_focus"));
            systemBrightnessButton.setTextColor(activity.getResources().getColor(MResource.getIdByName(activity, "color", "yg_epub_submenu_button_text_select")));
        } else {
            systemBrightnessButton.setBackgroundResource(MResource.getIdByName(activity, "drawable", "epub_submenu_button_unfocus"));
            systemBrightnessButton.setTextColor(activity.getResources().getColor(MResource.getIdByName(activity, "color", "yg_epub_submenu_button_text_unselect")));
        }
    }

    private void initSeekBarInfo() {
        // Both counters restart at 0, so the result reflects only the current rows. If the query
        // returns null or throws, they stay at 0 or hold partial sums.
        this.mCurPage = 0;
        this.mTotalPage = 0;
        DbUtils db = DbUtils.create(activity);
        try {
            EpubKernel ek = EpubKernel.getInstance();
            List<EpubPageInfo> dbInfo = db.findAll(Selector.from(EpubPageInfo.class)
                    .where("bookId", "=", ek.getBookID()).orderBy("chapterNum"));
            if (dbInfo != null) {
                for (int i = 0; i < dbInfo.size(); i++) {
                    EpubPageInfo bookMarkDbInfo = dbInfo.get(i);
                    // Chapter numbers come from the rows, not from list positions. Example: page
                    // counts 10, 8 and 5 for chapters 0 to 2, with chapter 1 and page 2, give
                    // mCurPage 10 + 2 = 12 and mTotalPage 23.
                    if (bookMarkDbInfo.getChapterNum() < currentChapter) {
                        this.mCurPage += bookMarkDbInfo.getPageNum();
                    }
                    this.mTotalPage += bookMarkDbInfo.getPageNum();
                }
                this.mCurPage += currentPage;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    private void setSeekBarProgress() {
        // Example: 12 / 23 × 100 = 52.17, which rounds to 52. The float division means 0 of 0
        // pages gives NaN, which Math.round turns into 0.
        int process = Math.round((float) mCurPage / mTotalPage * 100);
        this.chapterSeekBar.setProgress(process);
    }

    /**
     * The inverse of initSeekBarInfo: walks the rows in chapter order, summing pages, and stops at
     * the first chapter whose range holds mCurPage. Example with counts 10, 8 and 5: mCurPage 12
     * passes chapter 0 (0 + 10 ≤ 12) and stops in chapter 1 (10 + 8 > 12) at page 12 − 10 = 2.
     */
    private void countChapterAndPage() {
        int chapterPageSum = 0;
        DbUtils db = DbUtils.create(activity);
        try {
            EpubKernel ek = EpubKernel.getInstance();
            List<EpubPageInfo> dbInfo = db.findAll(Selector.from(EpubPageInfo.class)
                    .where("bookId", "=", ek.getBookID()).orderBy("chapterNum"));
            for (int i = 0; dbInfo != null && i < dbInfo.size(); i++) {
                EpubPageInfo bookMarkDbInfo = dbInfo.get(i);
                if (chapterPageSum + bookMarkDbInfo.getPageNum() > mCurPage) {
                    currentChapter = bookMarkDbInfo.getChapterNum();
                    currentPage = mCurPage - chapterPageSum;
                    break;
                }
                // Provisional values, kept only if no row matches, that is when mCurPage reaches
                // the total. Example: mCurPage 23 of 23 ends at chapter 3, clamped to 2, with page
                // 23 − 18 − 1 = 4, the last page of that 5-page chapter.
                currentChapter = bookMarkDbInfo.getChapterNum() + 1;
                // The clamp uses the kernel's chapter count, so the fall-through never names a
                // chapter past the last one.
                if ((currentChapter) >= EpubKernel.getInstance().getTotalChapter()) {
                    currentChapter = EpubKernel.getInstance().getTotalChapter() - 1;
                }
                currentPage = mCurPage - chapterPageSum - 1;
                chapterPageSum += bookMarkDbInfo.getPageNum();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        db.close();
    }

}
