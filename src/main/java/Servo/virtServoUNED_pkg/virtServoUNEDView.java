/*
 * Builds the servo's Swing window and keeps it in step with the model. The constructor creates
 * each element, registers it by name in _elements so getComponent can find it, and adds to
 * _readers a closure that copies model fields, texts in the current language and enabled or
 * editable flags into that element; update() runs every reader in turn. Input flows the other way:
 * a listener writes the model field where there is one, calls the model's matching _method_for_
 * action, then calls update() so the whole window reflects the change. The inner Drawing and Plot
 * classes paint the disk and the time plots from model fields whenever a reader repaints them.
 */
package Servo.virtServoUNED_pkg;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Ellipse2D;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.DoubleConsumer;
import java.util.function.DoubleSupplier;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import org.colos.ejs.library.View;
import org.colos.ejs.library.control.EjsControl;
import org.colos.ejs.library.control.swing.ControlWindow;
import org.opensourcephysics.display.OSPRuntime;
import org.opensourcephysics.tools.ResourceLoader;

/** The window of the servo motor, in plain Swing and Java2D: each element that the model names, found by getComponent */
public class virtServoUNEDView extends View {
  /**
   * Up to three decimals with a dot separator whatever the default locale, so 0.2 shows as "0.2"
   * and 1/3 as "0.333"; used for the number fields and the plot labels.
   */
  private static final DecimalFormat FORMAT = new DecimalFormat("0.###", new DecimalFormatSymbols(Locale.US));

  private final virtServoUNEDSimulation _simulation;
  private final virtServoUNED _model;
  /**
   * Several names may map to one component, and a name never put here gives null.
   */
  private final Map<String,Component> _elements = new HashMap<String,Component>();
  /** Each reads the model into an element */
  private final List<Runnable> _readers = new ArrayList<Runnable>();
  /**
   * Kept as fields so clearData can empty both.
   */
  private final Plot _graphPos, _graphSpeed;
  /**
   * Public because it is read from outside the view, as the tests read its selected index; tab 0
   * holds the position plot and tab 1 the speed plot.
   */
  public final JTabbedPane TabbedPanel = new JTabbedPane();

  /**
   * When _replaceName is "MainFrame" the content panel is registered under that name and no frame
   * is made, so a caller can place it in a window of its own; otherwise a JFrame is built, titled
   * and shown.
   */
  public virtServoUNEDView(virtServoUNEDSimulation _simulation, String _replaceName, Frame _replaceOwnerFrame) {
    this._simulation = _simulation;
    _model = _simulation._model;
    Drawing drawing = new Drawing();
    // One Drawing paints all three elements, so the three names return the same component.
    _elements.put("Disco2", drawing);
    _elements.put("disturbance", drawing);
    _elements.put("reference", drawing);
    // Each Plot registers itself under its name and adds its own reader, which samples th or w
    // together with t and ref_real.
    _graphPos = new Plot("GraphPos", () -> _model.th);
    _graphSpeed = new Plot("GraphSpeed", () -> _model.w);
    TabbedPanel.addTab("", _graphPos);
    TabbedPanel.addTab("", _graphSpeed);
    // Tab titles come from the language texts; the index must match the addTab order above.
    texts("GraphPos", title -> TabbedPanel.setTitleAt(0, title));
    texts("GraphSpeed", title -> TabbedPanel.setTitleAt(1, title));
    _elements.put("TabbedPanel", TabbedPanel);

    // The ButtonGroup lets at most one of the two be selected at a time.
    JRadioButton position = add("PositionControl", new JRadioButton()), speed = add("SpeedControl", new JRadioButton());
    ButtonGroup group = new ButtonGroup();
    group.add(position);
    group.add(speed);
    texts("PositionControl", position::setText);
    texts("SpeedControl", speed::setText);
    // Switching to position control runs the speed mode's off action, then the position action and
    // its on action; a click on the mode already active changes nothing but still refreshes the
    // window.
    position.addActionListener(e -> {
      if (!_model.positionControl) {
        _model._method_for_SpeedControl_actionoff();
        _model._method_for_PositionControl_action();
        _model._method_for_PositionControl_actionon();
      }
      update();
    });
    // The speed side has no on action to call; only the position off action and the speed action
    // run.
    speed.addActionListener(e -> {
      if (!_model.velocityControl) {
        _model._method_for_PositionControl_actionoff();
        _model._method_for_SpeedControl_action();
      }
      update();
    });
    // typeControl and setpointIndicator get no name: their text comes from model fields, not from
    // language keys.
    JLabel typeControl = new JLabel(), setpointIndicator = new JLabel(), wdeg = add("setpoint_wdeg", new JLabel());
    texts("setpoint_wdeg", wdeg::setText);
    // Selection is read back from the model, so the radio buttons show the model's mode even when
    // it changes without a click.
    _readers.add(() -> {
      position.setSelected(_model.positionControl);
      speed.setSelected(_model.velocityControl);
      typeControl.setText(_model.typeControlLabel);
      setpointIndicator.setText(_model.setpointIndicatorLabel);
      wdeg.setVisible(_model._method_for_setpoint_wdeg_visible());
    });

    // A single column of rows, each a left-aligned FlowLayout.
    JPanel controls = new JPanel(new GridLayout(0, 1));
    controls.add(row(position, speed,
        button("MANUALbutton", null, _model::_method_for_MANUALbutton_action, _model::_method_for_MANUALbutton_enabled),
        button("PIDbutton", null, _model::_method_for_PIDbutton_action, () -> true)));
    controls.add(row(typeControl));
    controls.add(row(label("Kp"), field("Kp", () -> _model.Kp, value -> _model.Kp = value, _model::_method_for_Kp_action, () -> true),
        label("Ti"), field("Ti", () -> _model.Ti, value -> _model.Ti = value, _model::_method_for_Ti_action, () -> true),
        label("Td"), field("Td", () -> _model.Td, value -> _model.Td = value, _model::_method_for_Td_action, () -> true)));
    // The setpoint field writes Reference and is editable only while the model's editable method
    // says so.
    controls.add(row(setpointIndicator,
        field("Setpoint", () -> _model.Reference, value -> _model.Reference = value, _model::_method_for_Setpoint_action, _model::_method_for_Setpoint_editable),
        wdeg));
    // The slider stands for a fraction of Refmin..Refmax read on each use, so the same slider
    // covers whichever range the model sets for the current mode.
    controls.add(row(label("Reference2"), slider("Reference2", () -> _model.Referenceslider, value -> _model.Referenceslider = value,
        () -> _model.Refmin, () -> _model.Refmax, _model::_method_for_Reference2_pressaction, _model::_method_for_Reference2_action, _model::_method_for_Reference2_enabled)));
    // The Umanual slider writes uslider and leaves the rest to the model's actions, while the U
    // field writes u directly.
    controls.add(row(label("Umanual"), slider("Umanual", () -> _model.uslider, value -> _model.uslider = value,
        () -> _model.umin, () -> _model.umax, _model::_method_for_Umanual_pressaction, _model::_method_for_Umanual_action, () -> true),
        field("U", () -> _model.u, value -> _model.u = value, _model::_method_for_U_action, () -> true)));

    // Drawing above the controls on the left, the plot tabs on the right, the run buttons along
    // the bottom.
    JPanel left = new JPanel(new BorderLayout()), center = new JPanel(new GridLayout(1, 2)), content = new JPanel(new BorderLayout());
    left.add(drawing, BorderLayout.CENTER);
    left.add(controls, BorderLayout.SOUTH);
    center.add(left);
    center.add(TabbedPanel);
    content.add(center, BorderLayout.CENTER);
    // Only the two flag buttons show images; their texts become tool tips instead.
    content.add(row(button("Play", null, _model::_method_for_Play_action, () -> true),
        button("Pause", null, _model::_method_for_Pause_action, _model::_method_for_Pause_enabled),
        button("Reset", null, _model::_method_for_Reset_action, _model::_method_for_Reset_enabled),
        button("SaveGraph", null, _model::_method_for_SaveGraph_action, () -> true),
        button("SaveRegister", null, _model::_method_for_SaveRegister_action, () -> true),
        button("Spanish", "library/flag_es.png", _model::_method_for_Spanish_action, () -> true),
        button("English", "library/flag_en.png", _model::_method_for_English_action, () -> true)), BorderLayout.SOUTH);

    // The content itself stands for MainFrame here and the constructor stops, so no title reader
    // or closing handler is set up.
    if ("MainFrame".equals(_replaceName)) {
      _elements.put("MainFrame", content);
      return;
    }
    // The frame takes the control library's default graphics configuration and the applet size the
    // model reports.
    JFrame frame = add("MainFrame", new JFrame(EjsControl.getDefaultConfiguration()));
    frame.setContentPane(content);
    frame.setSize(virtServoUNED._getEjsAppletDimension());
    texts("MainFrame", frame::setTitle);
    // Closing is handled in the listener below, so the model's closing action runs before the
    // window goes.
    frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    frame.addWindowListener(new WindowAdapter() {
      @Override public void windowClosing(WindowEvent e) {
        _model._method_for_MainFrame_onClosing();
        // Only a stand-alone run outside launcher mode ends the process; otherwise the frame is
        // disposed and the model frees its memory, after which, as a test checks, _play() no
        // longer starts it.
        if (_simulation._isStandAlone && !OSPRuntime.isLauncherMode()) System.exit(0);
        frame.dispose();
        _model._freeMemory();
      }
    });
    // Shown through ControlWindow rather than setVisible; with the -_noSwingView option the tests
    // expect the frame to stay hidden.
    ControlWindow.show(frame);
  }

  @Override public Component getComponent(String name) { return _elements.get(name); }

  /**
   * Readers run in the order they were added, and each plot reader may append a point per call, so
   * every update is also a sample of the plots.
   */
  @Override public void update() {
    for (Runnable reader : _readers) reader.run();
  }

  /**
   * Empties both plots and restarts their skip counters, so the next update always adds a point.
   */
  @Override public void clearData() {
    _graphPos.clear();
    _graphSpeed.clear();
  }

  /**
   * Registers and returns the element, so it can be made and named in one expression.
   */
  private <C extends Component> C add(String name, C element) {
    _elements.put(name, element);
    return element;
  }

  /** Keeps the element's text that of the key in the current language */
  private void texts(String key, Consumer<String> setter) {
    // shown holds the last text set, in an array so the lambda can change it; the setter runs only
    // when the text differs, so a language switch reaches the element while unchanged texts cause
    // no Swing calls.
    String[] shown = {null};
    _readers.add(() -> {
      String text = _model._getStringProperty(key);
      if (!text.equals(shown[0])) setter.accept(shown[0] = text);
    });
  }

  private JLabel label(String key) {
    JLabel label = new JLabel();
    texts(key, label::setText);
    return label;
  }

  /**
   * Static: it only lays out the components it is given, left to right.
   */
  private static JPanel row(Component... elements) {
    JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT));
    for (Component element : elements) row.add(element);
    return row;
  }

  /** A button with the text of its name, or with that image and its text as tool tip */
  private JButton button(String name, String image, Runnable action, BooleanSupplier enabled) {
    // Each click runs the action and then refreshes the whole window; the enabled state is read
    // back on every update.
    JButton button = add(name, new JButton());
    if (image == null) texts(name, button::setText);
    else {
      button.setIcon(ResourceLoader.getImageIcon(image));
      texts(name, button::setToolTipText);
    }
    button.addActionListener(e -> {
      action.run();
      update();
    });
    _readers.add(() -> button.setEnabled(enabled.getAsBoolean()));
    return button;
  }

  /** A number field: Enter with a number sets the model's value and calls the action; other text is refused */
  private JTextField field(String name, DoubleSupplier value, DoubleConsumer set, Runnable action, BooleanSupplier editable) {
    JTextField field = add(name, new JTextField(5));
    // shown is the text last written from the model; comparing the field with it tells the user's
    // unsent typing from the model's value.
    String[] shown = {""};
    Runnable show = () -> field.setText(shown[0] = FORMAT.format(value.getAsDouble()));
    field.addActionListener(e -> {
      if (!field.isEditable()) return; // Enter still acts in a field that is not editable
      try {
        // trim lets " 0.2 " through; Double.parseDouble also accepts "NaN" and "Infinity", hence
        // the check on the next line.
        double number = Double.parseDouble(field.getText().trim());
        if (!Double.isFinite(number)) throw new NumberFormatException(); // NaN and Infinity are no numbers either
        set.accept(number);
        action.run();
        update();
      } catch (NumberFormatException exc) { } // refused: the value stays
      // Runs whether or not the number was taken: an accepted number is shown reformatted, so
      // "0.20" becomes "0.2", and refused text is replaced by the model's value.
      show.run();
    });
    _readers.add(() -> {
      if (field.getText().equals(shown[0])) show.run(); // text the user is typing stays
      field.setEditable(editable.getAsBoolean());
    });
    return field;
  }

  /** A slider from min to max: a press calls press, a release sets the model's value and calls release */
  private JSlider slider(String name, DoubleSupplier value, DoubleConsumer set, DoubleSupplier min, DoubleSupplier max,
                         Runnable press, Runnable release, BooleanSupplier enabled) {
    // The slider works in steps 0..1000 that map linearly onto min..max.
    JSlider slider = add(name, new JSlider(0, 1000));
    slider.addMouseListener(new MouseAdapter() {
      @Override public void mousePressed(MouseEvent e) {
        if (!slider.isEnabled()) return; // a disabled slider still gets the mouse's events
        press.run();
        update();
      }
      @Override public void mouseReleased(MouseEvent e) {
        if (!slider.isEnabled()) return;
        // Example: min -270, max 270, slider at 500 gives -270+540*500/1000 = 0; the product is a
        // double before the division, so nothing is truncated.
        set.accept(min.getAsDouble()+(max.getAsDouble()-min.getAsDouble())*slider.getValue()/1000);
        release.run();
        update();
      }
    });
    _readers.add(() -> {
      // Skipped while the knob is being dragged so it is not pulled back mid-move; otherwise the
      // inverse of the release formula, rounded, so value 0 in -270..270 puts the knob at 500.
      if (!slider.getValueIsAdjusting()) slider.setValue((int) Math.round(1000*(value.getAsDouble()-min.getAsDouble())/(max.getAsDouble()-min.getAsDouble())));
      slider.setEnabled(enabled.getAsBoolean());
    });
    return slider;
  }

  /** Disco2, disturbance and reference, in world coordinates xmin..xmax by ymin..ymax, y upward */
  private class Drawing extends JComponent {
    /**
     * Loaded from the classpath once per Drawing.
     */
    private final Image disk = ResourceLoader.getImageIcon("/Servo/library/servo.jpg").getImage();
    /**
     * True only between a press that landed on the disturbance and its release.
     */
    private boolean dragging = false;

    Drawing() {
      MouseAdapter mouse = new MouseAdapter() {
        @Override public void mousePressed(MouseEvent e) {
          // A press counts when its world distance from the disturbance centre (x0, y0) is at most
          // sizeDisturbance.
          dragging = Math.hypot(worldX(e.getX())-_model.x0, worldY(e.getY())-_model.y0) <= _model.sizeDisturbance;
          if (!dragging) return;
          _model._method_for_disturbance_pressAction();
          // Qualified because Drawing's inherited update(Graphics) would hide the view's update()
          // from an unqualified call.
          virtServoUNEDView.this.update();
        }
        @Override public void mouseDragged(MouseEvent e) {
          if (!dragging) return;
          // The disturbance follows the pointer in world units; the model's drag action then
          // derives the rest, which the tests show turning th to the dragged angle.
          _model.x0 = worldX(e.getX());
          _model.y0 = worldY(e.getY());
          _model._method_for_disturbance_dragAction();
          virtServoUNEDView.this.update();
        }
        @Override public void mouseReleased(MouseEvent e) {
          if (!dragging) return;
          dragging = false;
          _model._method_for_disturbance_releaseAction();
          virtServoUNEDView.this.update();
        }
      };
      addMouseListener(mouse);
      addMouseMotionListener(mouse);
      // Repainting on every update makes the drawing follow the model.
      _readers.add(this::repaint);
    }

    /** Pixels per world unit */
    private double scale() { return Math.min(getWidth()/(_model.xmax-_model.xmin), getHeight()/(_model.ymax-_model.ymin)); }

    /**
     * The world centre sits at the component's centre and one scale serves both axes, so the
     * aspect ratio is kept and the tighter axis decides. Example: 400x300 pixels and a world of
     * -2..2 both ways gives scale min(100, 75) = 75, so x = 1 lands at 200+75 = 275.
     */
    private double pixelX(double x) { return getWidth()/2.0+(x-(_model.xmin+_model.xmax)/2)*scale(); }

    /**
     * Minus flips the axis, so larger world y is higher on screen.
     */
    private double pixelY(double y) { return getHeight()/2.0-(y-(_model.ymin+_model.ymax)/2)*scale(); }

    /**
     * Inverse of pixelX and pixelY, turning mouse positions into world points.
     */
    private double worldX(int x) { return (_model.xmin+_model.xmax)/2+(x-getWidth()/2.0)/scale(); }

    private double worldY(int y) { return (_model.ymin+_model.ymax)/2-(y-getHeight()/2.0)/scale(); }

    @Override protected void paintComponent(Graphics graphics) {
      Graphics2D g = (Graphics2D) graphics;
      g.setColor(Color.WHITE);
      g.fillRect(0, 0, getWidth(), getHeight());
      // The disk image is centred on the world origin with a size the model gives in world units.
      double scale = scale(), width = _model._method_for_Disco2_sizeX()*scale, height = _model._method_for_Disco2_sizeY()*scale;
      g.drawImage(disk, (int) (pixelX(0)-width/2), (int) (pixelY(0)-height/2), (int) width, (int) height, this);
      double size = _model.sizeDisturbance*scale;
      g.setColor(Color.BLACK);
      // The disturbance is a black dot whose diameter is sizeDisturbance in world units.
      g.fill(new Ellipse2D.Double(pixelX(_model.x0)-size/2, pixelY(_model.y0)-size/2, size, size));
      if (!_model.visibleRef) return;
      // turned about the centre by Refth the way updateView() places the disk
      double angle = Math.PI/2+_model.Refth*Math.PI/180, radius = _model._method_for_reference_y();
      g.setColor(Color.RED);
      // The red reference dot has twice the disturbance's diameter, centred at radius along angle;
      // Refth 0 gives angle π/2 and puts it straight above the centre.
      g.fill(new Ellipse2D.Double(pixelX(radius*Math.cos(angle))-size, pixelY(radius*Math.sin(angle))-size, 2*size, 2*size));
    }
  }

  /** A plot of a model value (blue) and of ref_real (red) against t, keeping the last npoints points, one of every skip */
  class Plot extends JComponent {
    /**
     * Prefix of the title's text key.
     */
    private final String name;
    /**
     * Each point is {t, value, ref_real}; not private, so the tests can count them.
     */
    final List<double[]> points = new ArrayList<double[]>();
    /**
     * Update calls since the last clear, used to keep one sample of every skip.
     */
    private int count = 0;

    Plot(String name, DoubleSupplier value) {
      this.name = name;
      _elements.put(name, this);
      _readers.add(() -> {
        // With skip 3 the calls numbered 0, 3, 6 and so on add points, so the first update after a
        // clear always samples; afterwards the oldest points go first once more than npoints are
        // held.
        if (count++ % _model.skip == 0) points.add(new double[] {_model.t, value.getAsDouble(), _model.ref_real});
        while (points.size() > _model.npoints) points.remove(0);
        repaint();
      });
    }

    void clear() {
      points.clear();
      count = 0;
    }

    @Override protected void paintComponent(Graphics graphics) {
      Graphics2D g = (Graphics2D) graphics;
      // Fixed margins: 50 pixels on the left for the value labels, 25 above for the title, 15 on
      // the right and 25 below for the time labels.
      int left = 50, top = 25, width = getWidth()-left-15, height = getHeight()-top-25;
      g.setColor(Color.WHITE);
      g.fillRect(0, 0, getWidth(), getHeight());
      g.setColor(Color.BLACK);
      g.drawString(_model._getStringProperty(name+".title"), left, 15);
      g.drawRect(left, top, width, height);
      if (points.isEmpty()) return;
      // The time axis runs from the first to the last point and is at least 1 wide, so a single
      // point or equal times still give a nonzero span.
      double t0 = points.get(0)[0], t1 = Math.max(points.get(points.size()-1)[0], t0+1);
      // The value range covers both traces, and max is kept at least min+1 for the same reason.
      double min = points.stream().mapToDouble(p -> Math.min(p[1], p[2])).min().getAsDouble();
      double max = Math.max(points.stream().mapToDouble(p -> Math.max(p[1], p[2])).max().getAsDouble(), min+1);
      g.drawString(FORMAT.format(t0), left, top+height+15);
      g.drawString(FORMAT.format(t1), left+width-30, top+height+15);
      g.drawString(FORMAT.format(max), 5, top+10);
      g.drawString(FORMAT.format(min), 5, top+height);
      // Trace 1 is the model value in blue and trace 2 ref_real in red, both on the shared scale.
      for (int trace = 1; trace <= 2; trace++) {
        g.setColor(trace == 1 ? Color.BLUE : Color.RED);
        int previousX = 0, previousY = 0;
        for (int i = 0; i < points.size(); i++) {
          // Example: t0 0, t1 10, width 400 and a point at t 5 give x = 50+200 = 250; y is
          // measured down from max, so max maps to top and min to top+height.
          int x = left+(int) ((points.get(i)[0]-t0)/(t1-t0)*width), y = top+(int) ((max-points.get(i)[trace])/(max-min)*height);
          g.fillRect(x-_model.markerSize/2, y-_model.markerSize/2, _model.markerSize, _model.markerSize);
          // Lines join each point to the previous one of the same trace only when connectPoints is
          // set.
          if (_model.connectPoints && i > 0) g.drawLine(previousX, previousY, x, y);
          previousX = x;
          previousY = y;
        }
      }
    }
  }
}
