/*
 * Wraps text by measuring it character by character and inserting its own line breaks, so a line
 * breaks after the last character that fits rather than at a word boundary; on the last allowed
 * line, an ellipsis ends overflowing text. setTextWithWrap wraps at once when the view has a
 * width; otherwise onLayout does it on the first layout.
 */
package jp.co.velralio.advop.simplefax.view;

import android.content.Context;
import android.os.Build;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * このクラスは日本語と英語が混在した文章が単語途中で改行される問題に対応している為の暫定TextViewです。<br>
 * 改行される文字と改行されない文字を個別に算出し、改行と判断された場合以外は改行文字のみを追加する様に独自実装を行っています。<br>
 * また改行された結果が、指定された最大行に収まらない場合は…を設定してください。<br>
 * 使用方法としてはsetText()ではなくsetTextWithWrap()を使用してください。<br>
 * 抜けている機能としてはgravity等があります。<br>
 * 上記が必要な場合はまた別途対応してください。
 */
public class NoWordWrapTextView extends TextView {

	/** テキスト。 */
	private CharSequence mCharsequence;

	/** 文字列ビルダー。 */
	private StringBuilder mStringBuilder;

	/**
	 * コンストラクタ。
	 *
	 * @param context
	 *            コンテキスト
	 */
	public NoWordWrapTextView(Context context) {
		super(context);
	}

	/**
	 * コンストラクタ。
	 *
	 * @param context
	 *            コンテキスト
	 * @param attrs
	 *            属性
	 */
	public NoWordWrapTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * コンストラクタ。
	 *
	 * @param context
	 *            コンテキスト
	 * @param attrs
	 *            属性
	 * @param defStyle
	 *            スタイル
	 */
	public NoWordWrapTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 渡されたCharSequenceの内容を改行が入るようにした文字列ビルダーを作成して返します。
	 *
	 * @param charsequence
	 *            テキスト
	 * @return {@link StringBuilder} 文字列ビルダー
	 */
	private StringBuilder makeWrappedText(CharSequence charsequence) {

		if (charsequence == null) return null;

		mStringBuilder = new StringBuilder();

		// Usable width excludes compound padding on both sides; it is taken at call time, so the
		// result fits only the width the view has now.
		int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();

		int start = 0;
		int next = 0;
		// start marks where the current line begins, next is the exclusive end of the longest
		// prefix that still fitted, and lineCount is 1-based.
		int lineCount = 1;

		// …の横幅を取得。
		int widthEllipsis = (int) Layout.getDesiredWidth("…",getPaint());
		int limitLine;

		// On SDK 13 and below no line limit is applied, so no ellipsis is ever added there.
		if (Build.VERSION.SDK_INT <= 13) {
			limitLine = Integer.MAX_VALUE;
		} else {
			limitLine = getMaxLines();
		}

		int widthResult;
		int widthBorder;

		int i;
		for (i = start; i < charsequence.length(); i++) {

			// 今回がlimitLine行目の場合は…の分を含めて判定。
			if (lineCount == limitLine) {
				// Example: a width of 100 and a 10-pixel ellipsis give a border of 90 on the last
				// allowed line, leaving room for the ellipsis.
				widthBorder = width - widthEllipsis;
			} else {
				widthBorder = width;
			}

			// 次の1文字分を含めたレイアウトを作成しその横幅を取得する。
			widthResult = (int) Layout.getDesiredWidth(charsequence, start, i + 1, getPaint());

			// 空白にテキストが書かれる可能性もあるので
			// 横幅が0の場合は即次の1文字を含めたレイアウトを作成しその横幅を取得する。
			if (widthResult == 0) continue;

			// 横幅が超えた場合。
			if (widthResult > widthBorder) {

				// 次が2行目以降の場合は改行文字も追加。
				if (lineCount != 1) {
					// A break goes before each line except the first, so the text never starts
					// with a newline.
					mStringBuilder.append("\n");
				}

				// 現在までの文字列を追加。
				mStringBuilder.append(charsequence.subSequence(start, next));

				// limitLine行目の場合は…を追加し終了。
				if (lineCount == limitLine && i < charsequence.length()) {
					// The rest of the text is dropped, and the tail block after the loop is
					// skipped.
					mStringBuilder.append("…");
					break;
				}

				// 次の行も対象とする。
				start = next;
				lineCount++;

			}

			next = i + 1;
		}

		// 最後の文字まで処理した場合。
		if (i == charsequence.length()) {

			// 2行目以降の場合は改行文字も追加。
			if (lineCount != 1) {
				mStringBuilder.append("\n");
			}

			// 残りの文字列を追加。
			mStringBuilder.append(charsequence.subSequence(start, i));
		}

		return mStringBuilder;
	}

	/**
	 * 独自にwarp処理を加えたテキストをセットします。<br>
	 * このメソッドを使わない場合、通常のsetText()と同等の動作になります。
	 *
	 * @param charsequence
	 *            テキスト
	 *
	 */
	public void setTextWithWrap(CharSequence charsequence) {

		mCharsequence = charsequence;

		// Width is 0 before the view is laid out, and wrapping then would measure against nothing,
		// so the work is deferred.
		if (getWidth() != 0) {

			// 独自の文字列ビルダーを生成し、テキストに代入。
			mStringBuilder = makeWrappedText(mCharsequence);
			super.setText(mStringBuilder);

		} else {

			// 独自の文字列ビルダーを生成は取り消し。
			mStringBuilder = null;

			// onLayout()で再幅調整用のStringBuilderを作成予定。
		}
	}

	/**
	 * このメソッドを抑制し独自でonLayoutを行った場合の再レイアウトを行います。<br>
	 * 今回はこのメソッドを使わない場合、上手く表示されません。
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

		super.onLayout(changed, left, top, right, bottom);

		// A null mStringBuilder marks text still waiting to be wrapped; once built, later layouts
		// keep it until setTextWithWrap is called again.
		if (mCharsequence != null && mStringBuilder == null) {

			mStringBuilder = makeWrappedText(mCharsequence);
			super.setText(mStringBuilder);
		}
	}

}
