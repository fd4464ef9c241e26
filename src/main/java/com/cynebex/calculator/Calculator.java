package com.cynebex.calculator;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cynebex.toolbox.R;
import com.cynebex.utils.fragments.BaseFragment;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * The buttons name the activity's onButtonClick in the layout, which passes them on here. Digits,
 * the point and the operators are typed onto the display as their button shows them.
 */
public class Calculator extends BaseFragment
{
    private static final char PLUS = '+';
    private static final char MINUS = '−';
    private static final char TIMES = '×';
    private static final char DIVIDE = '÷';
    private static final String OPERATORS = "" + PLUS + MINUS + TIMES + DIVIDE;

    private TextView mDisplay;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.calculator, container, false);
        mDisplay = (TextView) view.findViewById(R.id.calcDisplay);
        return view;
    }

    public void onButtonClick(View view)
    {
        // Any button after an error starts from an empty display.
        if (mDisplay.getText().toString().equals(getString(R.string.calc_error)))
            mDisplay.setText("");
        String text = mDisplay.getText().toString();
        switch (view.getId())
        {
            case R.id.calcEquals:
                try
                {
                    mDisplay.setText(evaluate(text).stripTrailingZeros().toPlainString().replace('-', MINUS));
                }
                catch (NumberFormatException | ArithmeticException e)
                {
                    mDisplay.setText(R.string.calc_error);
                }
                break;
            case R.id.calcDelete:
                if (text.length() > 0)
                    mDisplay.setText(text.substring(0, text.length() - 1));
                break;
            case R.id.calcClear:
                mDisplay.setText("");
                break;
            default:
                mDisplay.append(((Button) view).getText());
                break;
        }
    }

    /**
     * × and ÷ go before + and −. The first character of a number may be its sign, so a negative
     * result can be typed on with. A missing or malformed number throws NumberFormatException,
     * division by zero ArithmeticException.
     */
    private static BigDecimal evaluate(String expression)
    {
        BigDecimal sum = BigDecimal.ZERO, term = null;
        char addOperator = PLUS, multiplyOperator = 0;
        int start = 0;
        for (int i = 0; i <= expression.length(); i++)
        {
            // The end of the text closes the last number as a + would.
            char c = i < expression.length() ? expression.charAt(i) : PLUS;
            if (i < expression.length() && (i == start || OPERATORS.indexOf(c) < 0))
                continue;
            BigDecimal number = new BigDecimal(expression.substring(start, i).replace(MINUS, '-'));
            if (multiplyOperator == TIMES)
                term = term.multiply(number);
            else if (multiplyOperator == DIVIDE)
                term = term.divide(number, MathContext.DECIMAL64);
            else
                term = number;
            if (c == TIMES || c == DIVIDE)
            {
                multiplyOperator = c;
            }
            else
            {
                sum = addOperator == PLUS ? sum.add(term) : sum.subtract(term);
                addOperator = c;
                multiplyOperator = 0;
            }
            start = i + 1;
        }
        return sum;
    }

    /** Back clears a display that holds something; on an empty one the activity handles it. */
    public boolean onBackPressed()
    {
        if (mDisplay.length() == 0)
            return false;
        mDisplay.setText("");
        return true;
    }

    @Override
    public void animateMenu(float offset) { }

    @Override
    public void fragmentPause() { }

    @Override
    public void fragmentResume() { }

    @Override
    public void sharedPreferencesChanged(SharedPreferences sharedPreferences, String key) { }
}
