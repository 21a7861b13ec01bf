package fr.jaldeza.app

import org.json.JSONObject

/** Returns the JavaScript probe evaluated on the RASSUR page to detect the mission
 * of the configured vehicle and prepare the action exposed to the app. */
internal fun rassurAutomaticPageScript(vehicle: String, mission: String = ""): String = """
            (() => {
              if (location.origin !== 'https://rassur.synovo.fr') return JSON.stringify({ state: 'untrusted' });
              const configuredVehicle = ${JSONObject.quote(vehicle)};
              const automaticWatch = true;
              const configuredMissionNumber = ${JSONObject.quote(mission)};
              window.__jaldezaRassurAction = null;
              // Do not inspect credentials or search for missions on the login form.
              const loginField = document.querySelector('input[type="password"]');
              if (loginField && loginField.getClientRects().length > 0) {
                document.getElementById('jaldeza-rassur-notice')?.remove();
                document.getElementById('jaldeza-rassur-panel')?.remove();
                window.__jaldezaRassurAction = () => 'LOGIN';
                return JSON.stringify({ state: 'login' });
              }
              const compact = value => String(value || '').replace(/\s+/g, ' ').trim();
              const normalized = value => compact(value).toUpperCase().replace(/[^A-Z0-9]/g, '');
              const vehicleNumber = value => (compact(value).match(/\b\d{1,4}\b/) || [''])[0];
              const wanted = normalized(configuredVehicle);
              const wantedNumber = vehicleNumber(configuredVehicle);
              const missionKey = value => compact(value).toUpperCase();
              const wantedMission = missionKey(configuredMissionNumber);
              const pendingKey = 'jaldeza-rassur-pending-mission';
              const vehicleControls = Array.from(document.querySelectorAll(
                '[aria-label="Véhicule"], [aria-label*="véhicule" i]'
              ));
              const matchedRows = [];

              const cellBy = (row, selector) => {
                const element = row.querySelector(selector);
                return compact(element && element.textContent);
              };
              const vehicleOf = row => {
                const input = row.querySelector('[aria-label="Véhicule"], [aria-label*="véhicule" i]');
                return compact(input && (input.value || input.getAttribute('aria-valuetext') || input.textContent));
              };
              const rowModel = row => {
                try {
                  return window.angular && window.angular.element(row).scope().c || {};
                } catch (_) {
                  return {};
                }
              };
              const modelValue = (model, names) => {
                for (const name of names) {
                  const value = model && model[name];
                  if (value !== undefined && value !== null && compact(value)) return compact(value);
                }
                return '';
              };
              const vehicleFromModel = model => {
                const directNames = ['VehicleName', 'Vehicle', 'VehicleId', 'VehicleNumber', 'VehicleCode', 'Ambulance'];
                const keys = [...directNames, ...Object.keys(model || {}).filter(key => /veh|ambul|ressource|resource/i.test(key))];
                for (const key of [...new Set(keys)]) {
                  const value = model && model[key];
                  if (value && typeof value === 'object') {
                    for (const nested of ['Name', 'DisplayName', 'Number', 'IdNumber', 'Code', 'Label', 'VehicleNumber']) {
                      if (compact(value[nested])) return compact(value[nested]);
                    }
                  } else if (compact(value)) {
                    return compact(value);
                  }
                }
                return '';
              };
              // RASSUR_MATCH_BEGIN
              const matchesVehicle = value => {
                const candidate = normalized(value);
                if (!wanted || !candidate) return false;
                if (candidate === wanted) return true;
                if (automaticWatch) return false;
                // Legacy manual labels may add ASSU/AMBULANCE; never substring-match a number.
                const number = text => (compact(text).toUpperCase().match(
                  /^(?:(?:ASSU|AMBULANCE|AMB|VSL)\s*)?(\d{1,4})(?:\s*[-—]?\s*(?:ASSU|AMBULANCE|VSL))?$/
                ) || [])[1] || '';
                const left = number(configuredVehicle), right = number(value);
                return !!left && left === right;
              };
              // RASSUR_MATCH_END

              const payloadFor = (row, rowVehicle) => {
                const model = rowModel(row);
                return {
                  numeroIntervention: modelValue(model, ['IdNumber', 'MissionNumber', 'Number']) || cellBy(row, '[ng-class*="IdNumber"]'),
                  patient: modelValue(model, ['Patient', 'PatientName']) || cellBy(row, '[ng-if*="Patient"]'),
                  nom: modelValue(model, ['PatientLastName', 'LastName', 'Name']),
                  prenom: modelValue(model, ['PatientFirstName', 'FirstName']),
                  dateNaissance: modelValue(model, ['PatientBirthDate', 'BirthDate', 'PatientDateOfBirth', 'DateOfBirth', 'Birthday']),
                  telephone: modelValue(model, ['PatientPhone', 'Phone']),
                  dateIntervention: modelValue(model, ['StartDate']) || cellBy(row, '[ng-class*="StartDate"]'),
                  heureAppel: modelValue(model, ['StartHourForEnterprise', 'StartHour']) || cellBy(row, '[ng-class*="StartHourForEnterprise"]'),
                  lieuIntervention: modelValue(model, ['DepartureAddress', 'PickupAddress']) || cellBy(row, '[ng-class*="DepartureAddress"]:not(.hide-gt-md)'),
                  destination: modelValue(model, ['ArrivalAddress', 'DestinationAddress', 'Arrival', 'Destination']) || cellBy(row, '[ng-class*="Arrival"]'),
                  motif: modelValue(model, ['Reason', 'Motif', 'TransportReason', 'Comment']),
                  statut: cellBy(row, '[ng-if*="State"]'),
                  organisme: cellBy(row, '[ng-class*="OrderOrganism"]'),
                  vehicule: vehicleFromModel(model) || rowVehicle
                };
              };
              const encodedPayload = payload => {
                if (!payload.numeroIntervention && !payload.patient) {
                  window.alert('Cette mission ne contient pas assez d’informations pour être recopiée.');
                  return '';
                }
                const json = JSON.stringify(payload);
                return btoa(unescape(encodeURIComponent(json)));
              };
              const importPayload = payload => {
                const encoded = encodedPayload(payload);
                if (encoded) window.location.href = 'jaldeza-import://mission?payload=' + encodeURIComponent(encoded);
              };
              const openDetail = (row, rowVehicle) => {
                const payload = payloadFor(row, rowVehicle);
                if (!payload.numeroIntervention && !payload.patient) {
                  window.alert('Cette ligne ne contient pas assez d’informations pour ouvrir la mission.');
                  return;
                }
                sessionStorage.setItem(pendingKey, JSON.stringify(payload));
                const editCells = Array.from(row.querySelectorAll('td[ng-click]'))
                  .filter(cell => /field\s*:\s*['\"]edit['\"]/.test(cell.getAttribute('ng-click') || ''));
                const visibleCells = editCells.filter(cell => {
                  const rect = cell.getBoundingClientRect();
                  const style = window.getComputedStyle(cell);
                  return rect.width > 2 && rect.height > 2 && style.display !== 'none' && style.visibility !== 'hidden';
                });
                const rowMissionKey = missionKey(payload.numeroIntervention);
                const editCell = visibleCells.find(cell =>
                  rowMissionKey && missionKey(cell.textContent) === rowMissionKey
                ) || visibleCells[0];
                if (!editCell) {
                  window.alert('Impossible d’ouvrir automatiquement cette fiche RASSUR. Touchez la ligne de la mission, puis utilisez le bouton de recopie affiché dans sa fiche.');
                  return '';
                }
                const scope = window.angular && (
                  window.angular.element(editCell).scope() || window.angular.element(row).scope()
                );
                if (scope && scope.table && typeof scope.table.itemFieldClicked === 'function' && scope.c) {
                  const event = {
                    target: editCell,
                    currentTarget: editCell,
                    stopImmediatePropagation: () => {},
                    preventDefault: () => {}
                  };
                  const invoke = () => scope.table.itemFieldClicked({ event, item: scope.c, field: 'edit' });
                  if (scope.${'$'}root && scope.${'$'}root.${'$'}${'$'}phase) invoke();
                  else if (typeof scope.${'$'}apply === 'function') scope.${'$'}apply(invoke);
                  else invoke();
                  return 'WAIT';
                }
                if (automaticWatch) return 'UNSUPPORTED';
                editCell.scrollIntoView({ block: 'center', inline: 'nearest' });
                const rect = editCell.getBoundingClientRect();
                return 'OPEN:' +
                  (rect.left + rect.width / 2) + ':' +
                  (rect.top + rect.height / 2) + ':' +
                  window.innerWidth + ':' +
                  window.innerHeight;
              };

              const valueByLabel = label => {
                const element = document.querySelector('[aria-label="' + label + '"]');
                return compact(element && (element.value || element.getAttribute('aria-valuetext') || element.textContent));
              };
              const detailPage = /\/interventions\/(primary|secondary)\//i.test(location.pathname);
              if (detailPage) {
                let pending = {};
                try { pending = JSON.parse(sessionStorage.getItem(pendingKey) || '{}'); } catch (_) {}
                const detailNumber = valueByLabel('Numéro SAMU');
                const detailVehicle = valueByLabel('Véhicule');
                if (!detailNumber || missionKey(detailNumber) !== missionKey(pending.numeroIntervention)) {
                  pending = {};
                  sessionStorage.removeItem(pendingKey);
                }
                const searchInputs = Array.from(document.querySelectorAll("input[ng-model*='searchText']"));
                const pickupAddress = compact(searchInputs[0] && searchInputs[0].value);
                const hospitalDestination = compact(searchInputs[1] && searchInputs[1].value);
                const clarification = valueByLabel('Précisions Adresse');
                const accessParts = [
                  ['Escaliers', valueByLabel('Escaliers')],
                  ['Étage', valueByLabel('Etage')],
                  ['Digicode', valueByLabel('Digicode')],
                  ['Chambre', valueByLabel('Chambre')]
                ].filter(([, value]) => value && !/^(NR|NON RENSEIGNE)$/i.test(value))
                  .map(([label, value]) => label + ' : ' + value);
                const addressParts = [pickupAddress, clarification, ...accessParts].filter(Boolean);
                const observations = valueByLabel('Observations');
                const payload = {
                  ...pending,
                  numeroIntervention: valueByLabel('Numéro SAMU') || pending.numeroIntervention || '',
                  nom: valueByLabel('Nom') || pending.nom || '',
                  prenom: valueByLabel('Prénom') || pending.prenom || '',
                  lieuIntervention: addressParts.join(' — ') || pending.lieuIntervention || '',
                  destination: hospitalDestination || pending.destination || '',
                  observations: observations || pending.observations || '',
                  motif: observations || pending.motif || '',
                  vehicule: detailVehicle || pending.vehicule || configuredVehicle
                };
                window.__jaldezaRassurAction = () => encodedPayload(payload);
                const oldPanel = document.getElementById('jaldeza-rassur-panel');
                if (oldPanel) oldPanel.remove();
                let detailNotice = document.getElementById('jaldeza-rassur-notice');
                if (!detailNotice) {
                  detailNotice = document.createElement('div');
                  detailNotice.id = 'jaldeza-rassur-notice';
                  document.body.appendChild(detailNotice);
                }
                detailNotice.style.cssText = 'position:fixed;right:16px;bottom:72px;z-index:2147483647;padding:10px 14px;border-radius:9px;background:#052545;color:white;font:700 14px sans-serif;box-shadow:0 3px 12px #0007;';
                detailNotice.textContent = 'Fiche détaillée prête — utilisez le bouton RECOPIER en haut.';
                return JSON.stringify({ state: 'detail', number: detailNumber, vehicle: detailVehicle });
              }

              // Le point de départ est toujours le champ Véhicule de RASSUR.
              // La ligne ne sert ensuite qu'à ouvrir la fiche rattachée à ce véhicule.
              vehicleControls.forEach(control => {
                const rowVehicle = compact(
                  control.value || control.getAttribute('aria-valuetext') || control.textContent
                );
                if (!matchesVehicle(rowVehicle)) return;
                const row = control.closest('tr');
                if (!row || matchedRows.some(candidate => candidate.row === row)) return;
                matchedRows.push({ row, rowVehicle });
              });

              // Repli pour une éventuelle variante RASSUR qui n'exposerait pas
              // encore le champ Véhicule dans le DOM mais le conserverait dans son modèle.
              if (!matchedRows.length) {
                Array.from(document.querySelectorAll('tr')).forEach(row => {
                  const rowVehicle = vehicleFromModel(rowModel(row));
                  if (matchesVehicle(rowVehicle)) matchedRows.push({ row, rowVehicle });
                });
              }

              const selectedMission = wantedMission
                ? matchedRows.find(({ row, rowVehicle }) =>
                    missionKey(payloadFor(row, rowVehicle).numeroIntervention) === wantedMission)
                : (matchedRows.length === 1 ? matchedRows[0] : null);
              if (selectedMission) {
                window.__jaldezaRassurAction = () =>
                  openDetail(selectedMission.row, selectedMission.rowVehicle);
              }

              let notice = document.getElementById('jaldeza-rassur-notice');
              if (!notice) {
                notice = document.createElement('div');
                notice.id = 'jaldeza-rassur-notice';
                notice.style.cssText = 'position:fixed;right:16px;bottom:72px;z-index:2147483647;padding:10px 14px;border-radius:9px;background:#052545;color:white;font:700 14px sans-serif;box-shadow:0 3px 12px #0007;';
                document.body.appendChild(notice);
              }
              notice.style.display = 'block';
              notice.textContent = selectedMission
                ? 'Mission actuelle détectée — utilisez le bouton OUVRIR MISSION en haut.'
                : 'Aucune mission unique vérifiable pour le véhicule ' + configuredVehicle;
              if (document.readyState !== 'complete' || !document.querySelector('table')) {
                return JSON.stringify({ state: 'loading' });
              }
              return JSON.stringify({ state: 'list', candidates: matchedRows.slice(0, 101).map(({ row, rowVehicle }) => {
                const item = payloadFor(row, rowVehicle);
                // Only dispatch metadata crosses the native bridge during detection.
                return { number: item.numeroIntervention, vehicle: rowVehicle, date: item.dateIntervention,
                  status: item.statut, source: item.organisme };
              }) });
            })();
            """.trimIndent()
